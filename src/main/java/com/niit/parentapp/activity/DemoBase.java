package com.niit.parentapp.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chart screens.
 */
public abstract class DemoBase extends AppCompatActivity {
}
