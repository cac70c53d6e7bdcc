/*
 * A non-cancelable upgrade dialog that sells a single product, "remove_ad", through the shared
 * BillingManager. onCreateView builds the view and calls queryPurchases, which registers this
 * dialog as a billing listener and then either starts billing setup or, if billing is already
 * ready, queries purchases and products. The listener is removed again in onDestroyView. The buy
 * button starts a purchase, and onPurchaseSucceed handles the result. The other billing callbacks
 * only log or do nothing.
 */
package com.velritia.collage.ui.common;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.z_2;
import com.velritia.collage.util.DebugLog;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;

import analytics.Analytics;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import vip.VipUtils;

import java.util.ArrayList;
import java.util.List;

public class ProUpgradeDialog extends DialogFragment implements View.OnClickListener, BillingManager.BillingListener {

    /**
     * Set in onCreateView, where it gets underlined fixed price text.
     */
    private TextView priceView;

    /**
     * Because the dialog is not cancelable, back presses and outside touches do not close it, so
     * it stays open until the close button is pressed or a purchase succeeds.
     */
    public static void showProDialog(FragmentManager fm, String tag) {
        ProUpgradeDialog dialog = new ProUpgradeDialog();
        dialog.setCancelable(false);
        dialog.show(fm, tag);
    }

    private void onPriceTipClick() {
        DebugLog.logMessage("btnPriceTipClick");
    }

    /**
     * The analytics event is logged before the billing flow starts. Any exception is printed, so
     * tapping the buy button cannot crash the dialog.
     */
    private void startPurchase() {
        try {
            Analytics.logEvent("Buy_Event", "in", "HomePro");
            BillingManager.getInstance().purchase(getActivity(), "remove_ad");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is added in both branches, before setup or the queries begin, so any later
     * results can reach this dialog. When billing is not ready, init is chained on the value that
     * addListener returns.
     */
    private void queryPurchases() {
        if (!BillingManager.getInstance().isReady()) {
            // billing not ready yet: register and set it up first
            BillingManager.getInstance().addListener(this).init(getContext(),"");
        }
        else {
            BillingManager.getInstance().addListener(this);
            BillingManager.getInstance().queryPurchases();
            BillingManager.getInstance().queryProducts();
        }
    }

    @Override
    public void onPurchasesQueried(boolean suc, ArrayList<String> skuList, String result) {

    }

    @Override
    public void onProductQuerySucceed(boolean success, List<z_2> skuDetailsList, String result) {
        DebugLog.logMessage(" onProductQuerySucceed suc = " + success +
                " result = " + result);
    }

    @Override
    public void onIabSetupCompleted(boolean success, String result) {
        DebugLog.logMessage(" onIabSetupCompleted suc = " + success +
                " result = " + result);
    }

    @Override
    public void onConsumeFinished(boolean success, String result, String productSku) {

    }

    @Override
    public void onPurchaseSucceed(boolean success, String productSku, String result) {
        DebugLog.logMessage(" onPurchaseSucceed suc = " + success +
                " error = " + result);
        try {
            // A successful purchase of a different SKU is ignored and leaves the dialog open.
            if (success) {
                if ("remove_ad".equalsIgnoreCase(productSku)) {
                    // Stores status 1 through VipUtils before the dialog closes and the event is
                    // posted.
                    VipUtils.setVipStatus(getContext(), 1);
                    // dismissAllowingStateLoss is used because this callback can arrive after the
                    // host has saved its state, where dismiss() would throw.
                    dismissAllowingStateLoss();
                    RxBus.getInstance().post(new AppEvent("APP_EVENT_PURCHASE_REMOVE_AD"));
                }
            }
            else {
                // On failure, the billing result text is shown to the user and the dialog stays
                // open.
                Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_pro:
                startPurchase();
                break;
            // The price tip button only writes a log line.
            case R.id.btn_price_tip:
                onPriceTipClick();
                break;

        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            Window window = getDialog().getWindow();
            if (null != window) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        View rootView = inflater.inflate(R.layout.fragment_dialog_pro, container, false);
        FrameLayout buyButton = rootView.findViewById(R.id.btn_pro);
        FrameLayout closeButton = rootView.findViewById(R.id.btn_close);
        LinearLayout priceTipButton = rootView.findViewById(R.id.btn_price_tip);
        TextView afterFreeTrialTv = rootView.findViewById(R.id.tv_after_trial);
        priceView = rootView.findViewById(R.id.tv_price);

        // setFlags replaces the paint's whole flag set with only the underline flag.
        afterFreeTrialTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        priceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The price is fixed text, and no billing callback here updates it.
        priceView.setText("$1.99");
        // This runs on every view creation, and each registration is paired with the
        // removeListener call in onDestroyView.
        queryPurchases();

        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        priceTipButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BillingManager.getInstance().removeListener(this);
    }
}
