package com.velritia.collage.ui.common;

import android.graphics.Bitmap;

import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.tusdk.custom.CustomPhotoResult;
import com.velritia.collage.ui.tusdk.edit.EditResult;

/**
 * An edit tool on one bitmap, opened by the photo editor (OnFilterActionListener, the result
 * stored in a file for its history) or by the free collage (OnEditResultListener).
 */
public abstract class BaseEditFragment extends BaseFragment3 {

    private OnFilterActionListener actionListener;
    private OnEditResultListener resultListener;

    public void setListener(OnFilterActionListener listener) {
        actionListener = listener;
    }

    public void setListener(OnEditResultListener listener) {
        resultListener = listener;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * Hands the edited bitmap to the listener, which closes the screen.
     */
    protected void sendResult(Bitmap bitmap) {
        EditResult result = new EditResult();
        result.bitmap = bitmap;
        if (resultListener != null) {
            resultListener.onEditResult(this, result);
        } else {
            deliverResult(result);
        }
    }

    @Override
    protected void onResult(CustomPhotoResult result) {
        if (actionListener != null) {
            actionListener.onFilterAction(this, result);
        }
    }

    /**
     * Leaves without a result: the picture stays as it was.
     */
    protected void cancel() {
        if (resultListener != null) {
            resultListener.onEditCanceled();
        }
        close();
    }

    public void close() {
        finish();
    }
}
