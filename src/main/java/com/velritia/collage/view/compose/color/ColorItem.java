/*
 * Holds one swatch's id and colour value; only the colour can be read back.
 */
package com.velritia.collage.view.compose.color;

/**
 * One swatch of the colour palette.
 */
public class ColorItem {

    private String id;

    private int color;

    public void setId(String id) {
        this.id = id;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
