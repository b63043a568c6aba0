/*
 * Checks two splash behaviours, each against its own SchoolServer started with port 0 and stopped
 * after the test. With no saved data, a launch ends on AddSchoolActivity marked as coming from
 * splash. The splash also opens without waiting for the store page that the version check
 * requests.
 */
package com.niit.parentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.niit.parentapp.activity.AddSchoolActivity;
import com.niit.parentapp.activity.SplashActivity;
import com.niit.parentapp.utils.VersionChecker;
import com.niit.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void splashShowsWithoutWaitingForTheStorePage() {
        // Points the version check at the server's store path, so holding the server's monitor
        // stalls exactly that request.
        VersionChecker.STORE_URL = "http://127.0.0.1:" + server.port() + "/store/apps/details?id=com.niit.parentapp";
        Robolectric.buildActivity(SplashActivity.class).setup().destroy(); // the first start also loads the app
        synchronized (server) { // the stand-in answers nothing while the test holds it
            long start = System.currentTimeMillis();
            Robolectric.buildActivity(SplashActivity.class).setup().destroy();
            // The second start must finish within five seconds while the store request gets no
            // answer, which shows that setup does not wait on it.
            long took = System.currentTimeMillis() - start;
            assertTrue("the splash waited " + took + " ms for the store page", took < 5000);
        }
    }
}
