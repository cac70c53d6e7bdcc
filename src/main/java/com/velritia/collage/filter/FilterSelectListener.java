/*
 * Callback receiving the selected FilterInfo and its position.
 */
package com.velritia.collage.filter;

public interface FilterSelectListener {
    public void onFilterSelected(FilterInfo filter, int position);
}
