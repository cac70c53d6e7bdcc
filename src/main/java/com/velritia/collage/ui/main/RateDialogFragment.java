/*
 * Wraps a library rating dialog in a DialogFragment. Showing it records a rate-shown mark through
 * VipUtils in onCreate. Each rating outcome logs an analytics event, some also record a store
 * rating or a feedback mail, and every outcome dismisses the fragment. The Back key is consumed
 * and cancel dismisses, so the dialog closes only through its own callbacks or a cancel. The
 * window is sized in onCreateDialog and again in onViewCreated.
 */
package com.velritia.collage.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fiverate.RateImeDialog;
import com.velritia.collage.helpr.PromoteConfig;
import com.velritia.collage.ui.common.BaseDialogFragment;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import vip.VipUtils;

public class RateDialogFragment extends BaseDialogFragment {
    private static boolean isBackKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Consumes only the Back key release, so Back does not cancel the dialog; other keys pass
        // through.
        return i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP;
    }

    /**
     * Used as the dialog's cancel listener. It uses the state-loss-tolerant dismiss so closing
     * still works after the host has saved its state.
     */
    private void dismissOnCancel(DialogInterface dialogInterface) {
        dismissAllowingStateLoss();
    }

    /**
     * Any exception from show(), such as showing after the host saved its state, is printed
     * instead of reaching the caller. The tag is empty.
     */
    public static void showRateDialog(FragmentManager fragmentManager) {
        try {
            new RateDialogFragment().show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Runs each time a fragment instance is created, including when the framework recreates
        // it, so each creation counts as a showing.
        VipUtils.ProStatusChecker.recordRateShown(getContext());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        // All five callbacks follow the same pattern: log the outcome under the "way" parameter,
        // do any follow-up, then dismiss.
        RateImeDialog dialog = RateImeDialog.create(getContext(), new RateImeDialog.OnRateListener() {
            @Override
            public void onFiveStarNoStore() {
                Analytics.logEventParam("RateEvent", "way", "不去商店_5星");
                RateDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onLowStarNoFeedback() {
                Analytics.logEventParam("RateEvent", "way", "不反馈_1-4星");
                RateDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onFiveStarToStore() {
                Analytics.logEventParam("RateEvent", "way", "去商店_5星");
                // The store listing opens before the rating is recorded. Recording does not depend
                // on whether the store app actually opened.
                DensityUtils.openMarketUrl(RateDialogFragment.this.getContext(), "market://details?id=com.velritia.vhs.glitch");
                VipUtils.ProStatusChecker.recordRatedInStore(RateDialogFragment.this.getContext());
                RateDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onLowStarFeedback(int i, String str) {
                Analytics.logEventParam("RateEvent", "way", "应用内反馈_1-4星");
                // Opens an email chooser; sendFeedbackEmail catches its own failures, so the
                // feedback mark below is still recorded.
                RateDialogFragment.this.sendFeedbackEmail();
                VipUtils.ProStatusChecker.recordFeedbackSent(RateDialogFragment.this.getContext());
                RateDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {
                Analytics.logEventParam("RateEvent", "way", "直接关闭");
                RateDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        // The remote promote config decides whether the rating alert behaviour in the library
        // dialog is on.
        dialog.setRateAlertEnabled(PromoteConfig.getInstance().rateAlertEnabled);
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> isBackKey(dialogInterface, i, keyEvent));
        Analytics.logEvent("新版评价dialog展示");
        dialog.setOnCancelListener(dialogInterface -> dismissOnCancel(dialogInterface));
        Window window = dialog.getWindow();
        // The window first fills the screen. The attributes below then set width to fill, height to
        // wrap content and center gravity.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        // Clears the decor view's default padding, so the MATCH_PARENT width below really reaches
        // the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Any failure here, including a missing dialog or window, is printed and ignored, leaving
        // the layout set in onCreateDialog in place.
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message/rfc822 type limits the chooser to email-capable apps. The body is empty, and
     * failures such as having no handler are printed rather than thrown.
     */
    public void sendFeedbackEmail() {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "Feedback for Glitch");
            intent.putExtra("android.intent.extra.TEXT", "");
            intent.setType("message/rfc822");
            getContext().startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
