package com.velritia.collage.ui.tusdk.edit;

import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;

/**
 * The free collage's name for an edit screen's result: the edited bitmap.
 */
public class EditResult extends CustomPhotoResult {
}
