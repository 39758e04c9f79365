/*
 * Keeps a static list of every live camera screen, added in onCreate and removed in onDestroy. A
 * screen marked exit-on-back can then finish all the others when it is destroyed.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the camera module's screens. Each screen names its kind with getActivityType. A screen
 * that called setExitOnBack(true) closes the whole camera module (every open camera screen) when
 * it goes away.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Shared by every screen of the module and private, so only these lifecycle callbacks change
     * it.
     */
    private static final List<BaseActivity> openActivities = new ArrayList<BaseActivity>();

    private boolean exitOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openActivities.remove(this);
        if (exitOnBack) {
            // Loops over a copy, because each finished screen removes itself from the shared list
            // in its own onDestroy.
            for (BaseActivity activity : new ArrayList<BaseActivity>(openActivities)) {
                activity.finish();
            }
        }
    }

    public void setExitOnBack(boolean exitOnBack) {
        this.exitOnBack = exitOnBack;
    }

    /** The kind of screen; 0 unless a screen says otherwise. */
    public int getActivityType() {
        return 0;
    }
}
