package com.velritia.collage.ui.common;

import androidx.fragment.app.DialogFragment;

/**
 * The app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {
}
