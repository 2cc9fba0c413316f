// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), written for this project; only the members the app uses.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest
{
    private final Location location;
    private final List<String> testDevices;

    private AdRequest(Builder builder)
    {
        location = builder.location;
        testDevices = builder.testDevices;
    }

    public Location getLocation()
    {
        return location;
    }

    public static final class Builder
    {
        private Location location;
        private final List<String> testDevices = new ArrayList<String>();

        public Builder setLocation(Location location)
        {
            this.location = location;
            return this;
        }

        /**
         * Only stored; nothing reads it, whereas Google Mobile Ads serves test ads to listed
         * devices.
         */
        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(this);
        }
    }
}
