package com.niit.parentapp;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/*
 * Starts Firebase before the first screen, as the library's manifest provider would on a phone.
 */
public class ParentApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs once per process, before any activity can reach Firebase.
        FirebaseApp.initializeApp(this);
    }
}
