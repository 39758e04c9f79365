/*
 * Adds the camera list fragment on a fresh start and publishes itself in the static instance field
 * until it is destroyed.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.home.camera.R;
import com.landalia.contact.ContactFragment;

/**
 * Home of the camera module, opened by the app's camera tab: it shows the camera list
 * (ContactFragment). While it exists, instance is the screen the list uses as its context.
 */
public class MainActivity extends BaseActivity {

    /**
     * Static and public, and null when no camera home screen exists.
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_camera_main);
        FrameLayout container = (FrameLayout) findViewById(R.id.fragment_container);
        // After a recreation the fragment manager restores the list, so it is added only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new ContactFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer home screen created before this one's
        // destroy keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }
}
