package com.velritia.collage.ui.custom;

import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.tusdk.edit.EditResult;

/**
 * Result of an edit fragment of the free collage.
 */
public interface OnEditResultListener {
    void onEditResult(BaseEditFragment fragment, EditResult result);

    void onEditCanceled();
}
