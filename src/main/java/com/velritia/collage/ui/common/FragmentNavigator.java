package com.velritia.collage.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.util.ui.TransitionType;

/**
 * Shows editor screens: the first one in a host activity of its own, the ones it opens on top of
 * it (or of any other activity) on the back stack.
 */
public class FragmentNavigator {

    /** The screen that the next host activity shows; an Intent cannot carry a fragment. */
    private static BaseFragment3 pendingFragment;

    public static void show(Activity activity, BaseFragment3 fragment) {
        pendingFragment = fragment;
        activity.startActivity(new Intent(activity, HostActivity.class));
    }

    public static void showWithTransition(Activity activity, BaseFragment3 fragment, TransitionType enter, TransitionType exit) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter.enterAnim, exit.exitAnim, enter.enterAnim, exit.exitAnim)
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Hosts a screen given to show(). Back goes to the top screen first, and the host goes back
     * only when that screen lets it.
     */
    public static class HostActivity extends BaseActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null && pendingFragment != null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, pendingFragment).commit();
                pendingFragment = null;
            }
        }

        @Override
        public void onBackPressed() {
            Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (!(top instanceof BaseFragment3) || ((BaseFragment3) top).onBackPressed()) {
                super.onBackPressed();
            }
        }
    }
}
