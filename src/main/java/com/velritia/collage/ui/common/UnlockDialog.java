/*
 * A non-cancelable dialog that offers to unlock something either through the OK button, which is
 * reported to the listener, or by buying "remove_ad" through BillingManager. The showDialog
 * factory stores the listener, an optional image URL or bitmap, an icon size mode and a video-ad
 * waiting flag. onCreateView reads these to choose the icon source and size and the initial button
 * state. Callers can later change the view with showVideoAdWaiting or showNoAdState. The dialog
 * registers as a billing listener in onCreateView and unregisters in onDestroy.
 */
package com.velritia.collage.ui.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.z_2;
import com.bumptech.glide.Glide;
import com.velritia.collage.App;
import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;

import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;

import java.util.ArrayList;
import java.util.List;

public class UnlockDialog extends DialogFragment implements View.OnClickListener, BillingManager.BillingListener {

    public interface UnlockListener {
        void onOkClick();
        void onCloseClick();
    }

    /**
     * May be null: the close button still dismisses the dialog, but the OK button then does
     * nothing.
     */
    private UnlockListener listener;

    private FrameLayout okButton;
    private FrameLayout closeButton;
    private ImageView iconView;
    private RelativeLayout contentLayout;
    private TextView messageView;
    private FrameLayout proButton;
    private ProgressBar progressBar;
    private RelativeLayout adUnlockLayout;

    private LinearLayout noAdLayout;

    /**
     * When true, onCreateView switches straight to the waiting state once the buttons are set up.
     */
    private boolean loadingVideoAd = false;

    private String imageUrl;
    private Bitmap bitmap;
    /**
     * Mode 2 hides the icon, mode 1 sets a 25dp height, and any other value sets a 100dp height.
     * For example, showWithBitmap passes 0, which gives 100dp.
     */
    private int iconSizeType;

    /**
     * Passes no image, no bitmap and size mode 2, so the icon is hidden.
     */
    public static UnlockDialog showSimple(FragmentManager fm, String tag, UnlockListener l) {
        return showDialog(fm, tag, "", null, 2, false, l);
    }

    public static UnlockDialog showWithBitmap(FragmentManager fm, String tag, String imageUrl, Bitmap b, UnlockListener l) {
        return showDialog(fm, tag, imageUrl, b, 0, false, l);
    }

    /**
     * All state is copied into fields before show(), so onCreateView can read it when it runs.
     */
    public static UnlockDialog showDialog(FragmentManager fm, String tag,
                           String imageUrl, Bitmap b, int iconSizeType, boolean loadingVideoAd, UnlockListener l) {

        UnlockDialog dialog = new UnlockDialog();
        dialog.listener = l;
        dialog.bitmap = b;
        dialog.imageUrl = imageUrl;
        dialog.loadingVideoAd = loadingVideoAd;
        dialog.iconSizeType = iconSizeType;
        dialog.setCancelable(false);
        dialog.show(fm, tag);
        return dialog;
    }

    private void startPurchase() {
        try {
            Analytics.logEvent("Buy_Event", "in", "UnLockDialog");
            BillingManager.getInstance().purchase(getActivity(), "remove_ad");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProClick() {
        startPurchase();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            if (listener != null)
                listener.onCloseClick();
            dismiss();
        }
        else if (id == R.id.btn_ok) {
            // OK does not dismiss the dialog. It stays open until the caller closes it or changes
            // its state.
            onOkConfirm();
        }
        else if (id == R.id.btn_pro) {
            onProClick();
        }
    }

    private void onOkConfirm() {
        if (listener != null)
            listener.onOkClick();
    }

    /**
     * Uses views that are assigned in onCreateView, so calling this earlier throws a
     * NullPointerException.
     */
    public void showVideoAdWaiting() {
        messageView.setText(R.string.wait_video_ad);
        progressBar.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        proButton.setVisibility(View.GONE);
    }

    /**
     * Has the same precondition as showVideoAdWaiting. INVISIBLE hides the ad-unlock area but
     * keeps the space it takes up in the layout.
     */
    public void showNoAdState() {
        adUnlockLayout.setVisibility(View.INVISIBLE);
        noAdLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        proButton.setVisibility(View.GONE);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and icon cannot come back after recreation, so the restored dialog closes.
        if (savedInstanceState != null && listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        View rootView = inflater.inflate(R.layout.fragment_dialog_unlock, container, false);
        progressBar = rootView.findViewById(R.id.pb_video_ad);
        // The progress bar and the OK button are reset on every view build, before the
        // loadingVideoAd flag may change them again.
        progressBar.setVisibility(View.GONE);
        proButton = rootView.findViewById(R.id.btn_pro);
        closeButton = rootView.findViewById(R.id.btn_close);
        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setVisibility(View.VISIBLE);
        messageView = rootView.findViewById(R.id.tv_msg);
        iconView = rootView.findViewById(R.id.iv_icon);
        contentLayout = rootView.findViewById(R.id.ly_content);
        adUnlockLayout = rootView.findViewById(R.id.ly_ad_unlock);
        noAdLayout = rootView.findViewById(R.id.ly_no_ad);

        //set icon
        if (iconSizeType == 2) {
            iconView.setVisibility(View.GONE);
        }
        else {
            // For example, mode 1 gives dpToPx(25f), and the requestLayout call makes the new
            // height take effect.
            iconView.getLayoutParams().height = DensityUtils.dpToPx(iconSizeType == 1 ? 25f : 100f);
            iconView.requestLayout();
            // The URL is used only if it is non-empty and contains "http". Otherwise the bitmap is
            // used, and if there is no bitmap the placeholder is shown. For example, an empty URL
            // with a bitmap shows the bitmap.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("http"))
                Glide.with(iconView).load(imageUrl).into(iconView);
            else if (null != bitmap)
                iconView.setImageBitmap(bitmap);
            else
                iconView.setImageResource(R.mipmap.gr_sticker_holder);
        }

        //set ok button icon
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.gr_ad_video);
        // setCompoundDrawables uses the drawable's own bounds, so without this 16dp square the
        // icon would not be drawn.
        drawableLeft.setBounds(0, 0, DensityUtils.dpToPx(16f), DensityUtils.dpToPx(16f));
        TextView btnOkTVar = rootView.findViewById(R.id.tv_ok);
        btnOkTVar.setCompoundDrawables(drawableLeft, null, null, null);

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        proButton.setOnClickListener(this);

        // When ads are disabled, the purchase button is hidden as well.
        if (!App.adEnabled) {
            proButton.setVisibility(View.GONE);
        }

        // This runs after the visibility setup above, so the waiting state overrides the OK button
        // being made VISIBLE.
        if (loadingVideoAd)
            showVideoAdWaiting();

        // Registered on every view creation and removed only in onDestroy.
        BillingManager.getInstance().addListener(this);

        return rootView;
    }

    @Override
    public void onIabSetupCompleted(boolean success, String result) {

    }

    @Override
    public void onPurchaseSucceed(boolean success, String productSku, String result) {
        if (success) {
            if ("remove_ad".equalsIgnoreCase(productSku)) {
                // dismissAllowingStateLoss avoids the exception that dismiss() throws if the
                // callback arrives after the host has saved its state.
                dismissAllowingStateLoss();
                RxBus.getInstance().post(new AppEvent("APP_EVENT_PURCHASE_REMOVE_AD"));
            }
        }
        else {
            // Shows a fixed message rather than the billing result text.
            Toast.makeText(getContext(), "Purchase error, please try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConsumeFinished(boolean success, String result, String productSku) {

    }

    @Override
    public void onPurchasesQueried(boolean success, ArrayList<String> skuList, String result) {

    }

    @Override
    public void onProductQuerySucceed(boolean success, List<z_2> skuDetailsList, String result) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingManager.getInstance().removeListener(this);
    }
}
