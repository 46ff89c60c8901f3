package com.telbeza.skillshub.host;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** The Back key as the device handles it: it pops the fragment back stack first, then finishes. */
@Implements(Activity.class)
public class BackKey extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = activity.getFragmentManager();
        if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) return;
        activity.finish();
    }
}
