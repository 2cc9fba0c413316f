package com.mirotia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.generic.Globals;
import com.mirotia.GeoTalkCommon.GeoTalkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** What Android does for the app under test: starting its service, binding to it, running its loopers. */
public final class AppHarness {
    private AppHarness() { }

    private static ServiceController<GeoTalkService> service;

    /** Starts the replacement servers and GeoTalkService as Android would, and lets the screens bind to it. */
    public static GeoTalkService startService() {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GeoTalkService.class);
        ServiceController<GeoTalkService> controller = Robolectric.buildService(GeoTalkService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, GeoTalkService.class);
        info.started = true;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(info));
        shadowOf(app).setComponentNameAndServiceForBindService(info.service, controller.get().onBind(intent));
        service = controller;
        return controller.get();
    }

    /**
     * Ends the service as Android does when the app's process ends. Robolectric keeps the app's static state from one
     * test to the next, so a test that started the service ends it (its onDestroy resets the session globals), once no
     * connection or advisory request of its own is still out, so that no reply lands in the next test.
     */
    public static void stopService() {
        if (service != null) {
            waitFor("the service's requests to end", () -> !Globals.IS_LOADING_CONN_ID && !Globals.STS_PROCESSING);
            service.destroy();
            service = null;
        }
    }

    /** Runs the main looper (and so the replies of background work) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
