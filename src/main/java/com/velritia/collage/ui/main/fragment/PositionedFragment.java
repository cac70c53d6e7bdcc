package com.velritia.collage.ui.main.fragment;

import androidx.fragment.app.Fragment;

/**
 * A page of a library pager. It can be opened at one item (selectedIndex, a resId or group id; 0
 * for none) and is told to rebind when its tab is selected.
 */
public abstract class PositionedFragment extends Fragment {
    protected int selectedIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void onReset() {
    }
}
