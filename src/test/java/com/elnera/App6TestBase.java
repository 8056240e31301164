package com.elnera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elnera.stub.AppServer;
import com.elnera.util.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A user of this device on the app server stand-in; waits for answers on the main looper. */
public abstract class App6TestBase {
    protected Application app;
    protected PreferenceUtil pref;
    protected AppServer.User user;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; ; i++) { // the port may be held for a while by another test run on this machine
            try {
                AppServer.start();
                break;
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceUtil.getInstance(app);
        user = AppServer.newUser(pref.getDeviceId());
        pref.setUid(String.valueOf(user.uid));
    }

    @After
    public void stopServer() {
        AppServer.stop();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets a request that should not be sent get the time to arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
