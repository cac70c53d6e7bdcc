/*
 * A two-button confirmation dialog. showDialog stores the message and listener on a new instance
 * before showing it. onCreateView fills in the message and routes both buttons to onClick, which
 * reports cancel or confirm to the listener and then dismisses the dialog. The listener and
 * message exist only in fields, so a recreated instance closes itself in onCreate.
 */
package com.velritia.collage.ui.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.vhs.glitch.R;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * May be null, in which case the buttons still dismiss the dialog but no callback runs.
     */
    private ConfirmListener listener;

    private FrameLayout okButton;
    private FrameLayout closeButton;
    private TextView messageView;

    private String message;

    /**
     * The fields are set before show(), so they are already in place when onCreateView runs on
     * this instance.
     */
    public static ConfirmDialog showDialog(FragmentManager fm, String tag, String message, ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.listener = listener;
        dialog.message = message;
        dialog.show(fm, tag);
        return dialog;
    }

    public void onClick(View view) {
        int id = view.getId();
        // The listener is told first and the dialog is dismissed afterwards, for both buttons.
        if (id == R.id.btn_close) {
            if (listener != null)
                listener.onCancel();
            dismiss();
        }
        else if (id == R.id.btn_ok) {
            if (listener != null)
                listener.onConfirm();
            dismiss();
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and message cannot come back after recreation, so the restored dialog closes.
        if (savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A failure while configuring the window is printed and does not stop view creation, so
        // the dialog keeps the window's default background and size.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // With a null parent, the root element's own layout params are ignored, and the window's
        // MATCH_PARENT size set above decides the size.
        View rootView = inflater.inflate(R.layout.fragment_dialog_common, null);
        closeButton = rootView.findViewById(R.id.btn_close);
        okButton = rootView.findViewById(R.id.btn_ok);
        messageView = rootView.findViewById(R.id.tv_msg);

        messageView.setText(message);

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        return rootView;
    }

}
