// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), written for this project; only the members the app uses.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client that always connects: connect() posts onConnected to the main looper, unless
 * disconnect() comes first.
 */
public class GoogleApiClient
{
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private final Runnable onConnect = new Runnable()
    {
        @Override
        public void run()
        {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                c.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder)
    {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    /** The context the client was built with (the location API uses its LocationManager). */
    public Context getContext()
    {
        return context;
    }

    public void connect()
    {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(onConnect);
        }
    }

    public void disconnect()
    {
        handler.removeCallbacks(onConnect);
        connecting = false;
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder
    {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context)
        {
            this.context = context;
        }

        /** The stand-in APIs need nothing from the client but its context. */
        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener)
        {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }
}
