/*
 * Settings screen built from a list of SettingItem records. buildItems fills the list and
 * registers this activity as a billing listener; populateItems inflates one row per item and tags
 * it with the item's key. A single shared listener then dispatches clicks by that tag: privacy
 * page, rating dialog, feedback, resolution picker, share, save-path screen or purchase restore. A
 * successful restore or purchase callback sets the VIP state and shows a toast. The listener is
 * removed in onDestroy, and onResume refreshes the save-path row's subtitle.
 */
package com.velritia.collage.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.z_2;
import com.velritia.collage.App;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.MediaUtils;
import com.velritia.collage.util.ResolutionPicker;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;

import analytics.Analytics;
import vip.VipUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {
    /**
     * Each key is both the row's view tag and the value the click listener compares against,
     * ignoring case.
     */
    private static final String KEY_PRIVACY = "key_privacy";
    private static final String KEY_SAVE_PATH = "key_save_path";
    private static final String KEY_RATE = "key_rate";
    private static final String KEY_FEEDBACK = "key_feedback";
    private static final String KEY_VERSION = "key_version";
    private static final String KEY_RESOLUTION = "key_resolution";
    private static final String KEY_SHARE = "key_share";
    private static final String KEY_RESTORE = "key_restore";
    private final String privacyUrl = "https://privacy-policy.example/";
    private FrameLayout backButton;
    private LinearLayout itemContainer;
    /**
     * Re-read in buildItems and onResume, so the value taken at construction is only a starting
     * point.
     */
    private String saveStorePath = BitmapFileSaver.getSavePath();
    /**
     * Filled once by buildItems; its order is the on-screen row order.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();
    private int itemIndex = 0;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        // Finds the resolution row by its tag and rewrites its subtitle from the resolution stored
        // through VipUtils. 0 shows Low, 1 shows Regular, and any other value, such as 2, shows
        // High.
        private void updateResolutionLabel(int i) {
            View findViewWithTag = SettingsActivity.this.itemContainer.findViewWithTag(SettingsActivity.KEY_RESOLUTION);
            if (findViewWithTag != null) {
                TextView textView = (TextView) findViewWithTag.findViewById(R.id.tv_subtitle);
                if (textView != null) {
                    int b = VipUtils.getResolution(App.getAppContext());
                    textView.setText(b == 0 ? "Low Resolution" : b == 1 ? "Regular Resolution" : "High Resolution");
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Rows without a String tag are ignored.
            if (view.getTag() != null && (view.getTag() instanceof String)) {
                if (SettingsActivity.KEY_PRIVACY.equalsIgnoreCase((String) view.getTag())) {
                    SettingsActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(SettingsActivity.this.privacyUrl)));
                } else if (SettingsActivity.KEY_RATE.equalsIgnoreCase((String) view.getTag())) {
                    RateDialogFragment.showRateDialog(SettingsActivity.this.getSupportFragmentManager());
                } else if (SettingsActivity.KEY_FEEDBACK.equalsIgnoreCase((String) view.getTag())) {
                    DensityUtils.sendFeedback(SettingsActivity.this);
                } else if (SettingsActivity.KEY_RESOLUTION.equalsIgnoreCase((String) view.getTag())) {
                    ResolutionPicker.show(SettingsActivity.this, i -> updateResolutionLabel(i));
                } else if (SettingsActivity.KEY_SHARE.equalsIgnoreCase((String) view.getTag())) {
                    Analytics.logEvent("ShareApp");
                    SettingsActivity settingsActivity = SettingsActivity.this;
                    // The shared text is the share_text resource followed by the store link,
                    // joined by one space.
                    MediaUtils.shareText(settingsActivity, String.format("%s https://play.google.com/store/apps/details?id=com.velritia.vhs.glitch", settingsActivity.getResources().getString(R.string.share_text)));
                } else if (SettingsActivity.KEY_SAVE_PATH.equalsIgnoreCase((String) view.getTag())) {
                    Analytics.logEvent("SavePath");
                    SavePathActivity.start(SettingsActivity.this);
                } else if (!SettingsActivity.KEY_VERSION.equalsIgnoreCase((String) view.getTag()) && SettingsActivity.KEY_RESTORE.equalsIgnoreCase((String) view.getTag())) {
                    BillingManager.getInstance().restorePurchases();
                }
            }
        }
    };

    /**
     * On success, sets VIP state 1 and shows the restore-succeeded toast, the same as
     * onPurchaseComplete. A failure does nothing.
     */
    @Override
    public void onPhotosSelected(boolean z, ArrayList<String> arrayList, String str) {
        if (z) {
            VipUtils.setVipState(this, 1);
            Toast.makeText(this, R.string.restore_suc, Toast.LENGTH_LONG).show();
        }
    }

    private void close() {
        finish();
    }

    private void populateItems() {
        this.backButton = (FrameLayout) findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.itemContainer = (LinearLayout) findViewById(R.id.ly_content);
        // Clearing first means each call rebuilds the rows from items without duplicates.
        this.itemContainer.removeAllViews();
        for (SettingItem settingItem : this.items) {
            String str = settingItem.title;
            String str2 = settingItem.subtitle;
            // Inflated with no parent, so the row's root layout attributes are not applied;
            // addView then gives it the container's default layout params.
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.setting_item_view, null);
            TextView textView = (TextView) frameLayout.findViewById(R.id.tv_title);
            TextView textView2 = (TextView) frameLayout.findViewById(R.id.tv_subtitle);
            textView.setText(str);
            textView2.setText(str2);
            // The key as tag is what the click listener dispatches on and what findViewWithTag
            // uses to find a row later.
            frameLayout.setTag(settingItem.key);
            frameLayout.setOnClickListener(this.itemClickListener);
            this.itemContainer.addView(frameLayout);
        }
    }

    /**
     * Appends rows in display order: resolution, save path, rate, feedback, share, restore (only
     * when App.adEnabled), privacy, version. Calling it again would append a second set, so it
     * runs once from onCreate.
     */
    private void buildItems() {
        this.saveStorePath = BitmapFileSaver.getSavePath();
        SettingItem settingItem = new SettingItem();
        settingItem.key = KEY_RESOLUTION;
        settingItem.title = getString(R.string.setting_resolution);
        int b = VipUtils.getResolution(App.getAppContext());
        // Same mapping as updateResolutionLabel: 0 is Low, 1 is Regular, anything else is High.
        settingItem.subtitle = b == 0 ? "Low Resolution" : b == 1 ? "Regular Resolution" : "High Resolution";
        this.items.add(settingItem);
        SettingItem settingItem2 = new SettingItem();
        settingItem2.key = KEY_SAVE_PATH;
        settingItem2.title = getString(R.string.set_store_path);
        settingItem2.subtitle = this.saveStorePath;
        this.items.add(settingItem2);
        SettingItem settingItem3 = new SettingItem();
        settingItem3.key = KEY_RATE;
        settingItem3.title = getString(R.string.setting_rate);
        settingItem3.subtitle = getString(R.string.setting_rate);
        this.items.add(settingItem3);
        SettingItem settingItem4 = new SettingItem();
        settingItem4.key = KEY_FEEDBACK;
        settingItem4.title = getString(R.string.setting_feedback);
        settingItem4.subtitle = getString(R.string.setting_feedback);
        this.items.add(settingItem4);
        SettingItem settingItem5 = new SettingItem();
        settingItem5.key = KEY_SHARE;
        settingItem5.title = getResources().getString(R.string.share);
        settingItem5.subtitle = getResources().getString(R.string.share_value);
        this.items.add(settingItem5);
        if (App.adEnabled) {
            SettingItem settingItem6 = new SettingItem();
            settingItem6.key = KEY_RESTORE;
            settingItem6.title = getResources().getString(R.string.restore);
            settingItem6.subtitle = getResources().getString(R.string.restore);
            this.items.add(settingItem6);
        }
        SettingItem settingItem7 = new SettingItem();
        settingItem7.key = KEY_PRIVACY;
        settingItem7.title = getString(R.string.setting_privacy);
        settingItem7.subtitle = getString(R.string.setting_privacy);
        this.items.add(settingItem7);
        SettingItem settingItem8 = new SettingItem();
        settingItem8.key = KEY_VERSION;
        settingItem8.title = getString(R.string.setting_version);
        // Fixed version text shown in the subtitle.
        settingItem8.subtitle = "1.5.0";
        this.items.add(settingItem8);
        // Registration here is paired with removeListener in onDestroy. Without that removal the
        // shared BillingManager would keep calling a destroyed activity.
        BillingManager.getInstance().addListener(this);
    }

    @Override
    public void onPurchaseComplete(boolean z, String str, String str2) {
        if (z) {
            VipUtils.setVipState(this, 1);
            Toast.makeText(this, R.string.restore_suc, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProductsLoaded(boolean z, String str) {
    }

    @Override
    public void onPurchasesUpdated(boolean z, List<z_2> list, String str) {
    }

    @Override
    public void onPurchaseCanceled(boolean z, String str, String str2) {
    }

    @Override
    public void onClick(View view) {
        // Only the back button uses this listener; rows use itemClickListener.
        if (view.getId() == R.id.btn_back) {
            close();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        // Must run before populateItems, which inflates rows from the items list.
        buildItems();
        populateItems();
        Analytics.logEvent("EnterSettings");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // itemContainer is set in populateItems during onCreate, so it exists here. The lookup
        // refreshes the save-path row after a return from SavePathActivity, and any failure is
        // printed.
        try {
            this.saveStorePath = BitmapFileSaver.getSavePath();
            View findViewWithTag = (FrameLayout) this.itemContainer.findViewWithTag(KEY_SAVE_PATH);
            if (findViewWithTag != null) {
                TextView textView = (TextView) findViewWithTag.findViewById(R.id.tv_subtitle);
                if (textView != null) {
                    textView.setText(this.saveStorePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for one row: key becomes the view tag, and title and subtitle fill the row's
     * two text views.
     */
    private class SettingItem {
        String key;
        String subtitle;
        String title;
    }
}
