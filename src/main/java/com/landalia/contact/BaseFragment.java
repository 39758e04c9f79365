package com.landalia.contact;

import android.support.v4.app.Fragment;

/**
 * Base of the camera module's fragments (the camera list); they run inside the camera module's
 * FragmentActivity screens.
 */
public class BaseFragment extends Fragment {
}
