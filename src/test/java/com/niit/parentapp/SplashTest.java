package com.niit.parentapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.niit.parentapp.activity.AddSchoolActivity;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherWithNothingSavedOpensAddSchoolFromSplash() throws Exception {
        Activity screen = AppStart.launch(server);
        assertEquals(AddSchoolActivity.class, screen.getClass());
        assertEquals("splash", screen.getIntent().getStringExtra("From"));
    }
}
