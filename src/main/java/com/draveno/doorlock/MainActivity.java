/*
 * Launches the app by inflating activity_main and, on a fresh start only, adding a HomeTask
 * fragment to its content_main container.
 */
package com.draveno.doorlock;

import android.app.Activity;
import android.os.Bundle;

import com.draveno.doorlock.home.HomeTask;

/**
 * Launcher activity: holds content_main, where HomeTask and the screens it opens are shown.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the fragment transaction below needs content_main to exist.
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the screen that was showing.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content_main, HomeTask.newInstance(0)).commit();
        }
    }
}
