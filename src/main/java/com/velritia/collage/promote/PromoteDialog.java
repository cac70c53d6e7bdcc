/*
 * Shows a full-screen dialog for the app named in PromoteConfig, with its icon, an open button and
 * a close button. showPromote sets the source label that both the show and the click events carry;
 * any button press dismisses the dialog.
 */
package com.velritia.collage.promote;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.velritia.collage.helpr.PromoteConfig;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

/**
 * Recommends the promoted app of PromoteConfig: its icon and name, and a button that opens its
 * store page.
 */
public class PromoteDialog extends DialogFragment implements View.OnClickListener {
    private String from;

    /**
     * @param from where the dialog is shown, for the events it logs
     */
    public static void showPromote(FragmentManager fm, Activity activity, String from) {
        // A missing or finishing activity means nothing is shown or logged.
        if (activity == null || activity.isFinishing()) return;
        PromoteDialog dialog = new PromoteDialog();
        dialog.from = from;
        dialog.show(fm, "promote_dialog");
        Analytics.logEvent("PromoteShow", "from", from);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the content view is added, so it comes first
        // here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent, match-parent window lets the inflated layout draw its own background
            // across the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        View rootView = inflater.inflate(R.layout.fragment_dialog_promote, container, false);
        PromoteConfig config = PromoteConfig.getInstance();
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(config.appName);
        ImageView iconView = rootView.findViewById(R.id.iv_icon);
        // Without an icon URL the layout's own image stays.
        if (!TextUtils.isEmpty(config.getAppIcon(0))) {
            Glide.with(iconView).load(config.getAppIcon(0)).into(iconView);
        }
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the OK button logs a click and opens the store URL; the close button just falls
        // through to dismiss.
        if (view.getId() == R.id.btn_ok) {
            Analytics.logEvent("PromoteClick", "from", from);
            DensityUtils.openUrl(requireContext().getApplicationContext(), PromoteConfig.getInstance().getAppUrl());
        }
        // dismissAllowingStateLoss avoids the exception dismiss would throw if the state has
        // already been saved.
        dismissAllowingStateLoss();
    }
}
