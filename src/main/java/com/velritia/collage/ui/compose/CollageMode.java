package com.velritia.collage.ui.compose;

/**
 * Kind of collage the grid editor shows.
 */
public enum CollageMode {
    collageFrame
}
