package com.velritia.collage.ui.tusdk.custom;

import android.graphics.Bitmap;

import java.io.File;

/**
 * What an editor screen hands back: the edited image and the file it is stored in.
 */
public class CustomPhotoResult {

    public Bitmap bitmap;

    public File file;
}
