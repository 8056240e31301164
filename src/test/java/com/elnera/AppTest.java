package com.elnera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elnera.receiver.TaskWatchService;
import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.util.PreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Starts the app server stand-in and plays the system's part in binding TaskWatchService. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected Application app;
    protected TaskWatchService service;

    @Before
    public void startServer() throws Exception {
        // The server is up before the service is created.
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(TaskWatchService.class);
        // Robolectric binds nothing itself; this makes binding that Intent return the binder of
        // the service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TaskWatchService.class),
                new ComponentName(app, TaskWatchService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        AppServer.stop();
    }

    protected PreferenceUtil pref() {
        return PreferenceUtil.getInstance(app);
    }

    /** A user the server knows, stored as this device's, with the main screen opened before. */
    protected AppServer.User storedUser() {
        // The server's user is created under this device's id, so requests from the app match it.
        AppServer.User u = AppServer.newUser(pref().getDeviceId());
        pref().setUid(String.valueOf(u.uid));
        pref().setTimes(1);
        return u;
    }

    /** Opens the main screen and taps a button of its tabs, as a user does; returns what that starts. */
    protected Intent tapOnMain(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the looper paused, idle runs the screen's queued start-up work before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the main looper until cond holds (answers from the server arrive on other threads). */
    protected void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // 500 rounds of 10 ms give about 5 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected void click(android.app.AlertDialog d, int which) {
        d.getButton(which).performClick();
        // The button's work is posted to the main looper and runs only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long ms) throws InterruptedException {
        // Runs the main looper in 10 ms steps of wall time, so worker threads get ms milliseconds
        // to answer.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
