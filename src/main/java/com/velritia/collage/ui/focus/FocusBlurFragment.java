package com.velritia.collage.ui.focus;

/**
 * The photo editor's name for the focus blur tool.
 */
public class FocusBlurFragment extends FocusFragment {

    public static FocusBlurFragment newInstance() {
        return new FocusBlurFragment();
    }
}
