package com.velritia.collage.ui.smudge;

/**
 * The free collage's name for the smudge package's other brush, the mosaic.
 */
public class SmudgeDoneFragment extends MosaicFragment {

    public static SmudgeDoneFragment newInstance() {
        return new SmudgeDoneFragment();
    }
}
