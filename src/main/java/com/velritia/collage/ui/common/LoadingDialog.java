/*
 * A full-screen loading dialog whose text and background can be shown or hidden at any time.
 * contentVisible holds the wanted state. showContent and hideContent change it and apply it to the
 * views if they exist, and onCreateView applies it to the views it has just found. A call made
 * before or after the view is built therefore ends the same way.
 */
package com.velritia.collage.ui.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velritia.vhs.glitch.R;

public class LoadingDialog extends DialogFragment {

    private TextView loadingText;
    private View backgroundView;
    /**
     * False by default, so showLoading leaves the text and the background invisible.
     */
    private boolean contentVisible = false;

    public static LoadingDialog showLoading(FragmentManager fm, String tag) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.show(fm, tag);
        return dialog;
    }

    /**
     * The view does not exist yet, so showContent only sets the flag, and onCreateView applies it.
     */
    public static LoadingDialog showLoadingContent(FragmentManager fm, String tag) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.showContent();
        dialog.show(fm, tag);
        return dialog;
    }

    /**
     * Null checks allow calls before the view exists; the flag is applied when it is built.
     */
    public void hideContent() {
        contentVisible = false;
        if (null != loadingText)
            loadingText.setVisibility(View.INVISIBLE);
        if (null != backgroundView)
            backgroundView.setVisibility(View.INVISIBLE);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it has to be in place before the dialog is created,
        // which happens before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A null parent drops the root's layout params, and the MATCH_PARENT window size set above
        // fills the screen instead.
        View dialog = inflater.inflate(R.layout.fragment_process, null);
        loadingText = dialog.findViewById(R.id.tv_loading);
        // Hidden by default; showContent(), before or after this, makes it visible.
        loadingText.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);
        // Follows the same flag as the loading text, so the two always change together.
        backgroundView = (View)dialog.findViewById(R.id.view_bg);
        backgroundView.setVisibility(contentVisible ? View.VISIBLE : View.INVISIBLE);

        return dialog;
    }

    /**
     * Before onCreateView the flag alone is set, and the view applies it when built.
     */
    public void showContent() {
        contentVisible = true;
        if (null != loadingText)
            loadingText.setVisibility(View.VISIBLE);
        if (null != backgroundView)
            backgroundView.setVisibility(View.VISIBLE);
    }
}
