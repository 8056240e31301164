package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnera.stub.AppServer;
import com.elnera.ui.MainActivity;
import com.elnera.ui.UserModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {
    @Test
    public void firstLaunch() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity ma = c.get();
        assertTrue(ma.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserModeActivity.class.getName(), next.getComponent().getClassName());
        idleFor(500);
        System.out.println("LOG " + AppServer.log);
    }
}
