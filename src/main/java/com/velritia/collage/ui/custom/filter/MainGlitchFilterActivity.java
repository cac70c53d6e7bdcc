/*
 * Loads a photo from a content URI or a file path and keeps a copy scaled to at most 1080 pixels
 * on its longer side for the preview. It renders four filter layers over the photo through one
 * GroupFilter. The layer tabs pick which layer the strip and the level bar edit: layer 0 uses the
 * grouped strip and the others a plain strip of that layer's filters. Locked filters must pass an
 * ad unlock or a rate prompt before they are applied. Save renders the full-size photo on a
 * background thread, writes and scans the file, then opens the share screen.
 */
package com.velritia.collage.ui.custom.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterSelectListener;
import com.velritia.collage.filter.GroupFilter;
import com.velritia.collage.global.RateConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.custom.filter.view.CVFilterWithGroupScrollView;
import com.velritia.collage.ui.custom.filter.view.CVFilterScrollView;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.collage.ui.tusdk.custom.EditMultipleFragment;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.vhs.glitch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;
import vip.VipUtils;

/**
 * Glitch editor: the photo under four filter layers (normal, glitch, light leak, dust), each with
 * its own level. Save writes the filtered photo and opens the share screen.
 */
public class MainGlitchFilterActivity extends BaseActivity implements FilterSelectListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Intent keys for the photo to load, the camera's processed file, the layer indices and the
     * layer levels.
     */
    private static final String EXTRA_PHOTO = "photo";
    private static final String EXTRA_PROCESSED = "processed";
    private static final String EXTRA_LAYERS = "layers";
    private static final String EXTRA_LEVELS = "levels";

    /**
     * One filter per layer, indexed 0 normal, 1 glitch, 2 light leak, 3 dust; each starts as a new
     * FilterInfo.
     */
    private final FilterInfo[] layers = {new FilterInfo(), new FilterInfo(), new FilterInfo(), new FilterInfo()};
    /**
     * Per-layer levels from 0 to 1, in the same order, which the seek bar shows as 0 to 100. A
     * launch from the camera replaces this array with its own.
     */
    private float[] levels = {1.0f, 0.2f, 1.0f, 1.0f};
    /**
     * The layer that the tabs, the strip and the level bar currently edit.
     */
    private int layer = 0;
    private Bitmap source;
    private Bitmap preview;
    private ImageView photoView;
    private CVFilterWithGroupScrollView groupFilterView;
    private CVFilterScrollView filterScrollView;
    private SeekBar levelBar;
    private ViewGroup layerTabs;
    /**
     * Non-null while the unlock dialog is open. It is set to null on close or when the ad opens,
     * and the ad callbacks check it.
     */
    private UnlockDialog unlockDialog;

    /**
     * Another function than the default takes the photo to the photo editor there (the text, with
     * the font resId); the default with a sticker resId takes it to the editor's stickers.
     */
    public static void startWithPhoto(Activity activity, String photoUri, int function, int resId) {
        // Only the default function with no resId opens this screen; every other case goes to the
        // photo editor at position 0.
        if (function != CustomTuSdkConfig.FUNCTION_DEFAULT) {
            EditMultipleFragment.launchAtPosition(activity, photoUri, function, resId, 0);
            return;
        }
        if (resId != 0) {
            EditMultipleFragment.launchAtPosition(activity, photoUri, CustomTuSdkConfig.ENTRY_STICKER, resId, 0);
            return;
        }
        activity.startActivity(new Intent(activity, MainGlitchFilterActivity.class).putExtra(EXTRA_PHOTO, photoUri));
    }

    /**
     * layerIndex holds the positions in the camera's strips (normal as in getDisplayFilters, glitch,
     * light leak, dust); the camera takes the processed photo back under DELETE_ITEMS_STRING.
     */
    public static void startFromCamera(Activity activity, String processedPath, String originalPath, int[] layerIndex, float[] layerLevel) {
        // Uses request code 0. The photo loaded here is the original, while the processed path
        // goes only into the result.
        activity.startActivityForResult(new Intent(activity, MainGlitchFilterActivity.class).putExtra(EXTRA_PHOTO, originalPath)
                .putExtra(EXTRA_PROCESSED, processedPath).putExtra(EXTRA_LAYERS, layerIndex).putExtra(EXTRA_LEVELS, layerLevel), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_glitch_filter);
        // A photo that cannot be opened or decoded ends the screen before any view is wired.
        source = loadPhoto(getIntent().getStringExtra(EXTRA_PHOTO));
        if (source == null) {
            finish();
            return;
        }
        // Only ever shrinks. A 4000x3000 photo gives 1080/4000 = 0.27 and a 1080x810 preview,
        // while an 800x600 photo stays as it is.
        float scale = Math.min(1f, 1080f / Math.max(source.getWidth(), source.getHeight()));
        preview = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
        photoView = findViewById(R.id.iv_photo);
        levelBar = findViewById(R.id.sb_level);
        levelBar.setOnSeekBarChangeListener(this);
        groupFilterView = findViewById(R.id.group_filter_view);
        groupFilterView.setActivity(this);
        groupFilterView.setGroupInfos(FilterManager.getInstance().getGroups());
        groupFilterView.setFilterItemListener(this);
        filterScrollView = findViewById(R.id.layer_filter_view);
        filterScrollView.setListener(this);
        layerTabs = findViewById(R.id.layer_tabs);
        // Each child of layerTabs stands for one layer, in the order of layers; index is copied to
        // a final so the lambda can capture it.
        for (int i = 0; i < layerTabs.getChildCount(); i++) {
            final int index = i;
            layerTabs.getChildAt(i).setOnClickListener(v -> selectLayer(index));
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        // Only a launch from the camera carries layer indices, and in that case its levels array
        // is taken as given.
        int[] indices = getIntent().getIntArrayExtra(EXTRA_LAYERS);
        if (indices != null) {
            levels = getIntent().getFloatArrayExtra(EXTRA_LEVELS);
            for (int i = 0; i < 4; i++) {
                ArrayList<FilterInfo> list = layerFilters(i);
                // An index outside its strip leaves that layer's fresh FilterInfo in place.
                if (indices[i] >= 0 && indices[i] < list.size()) {
                    layers[i] = list.get(indices[i]);
                }
            }
            // Set at once, so the camera gets the processed path back under DELETE_ITEMS_STRING
            // however this screen ends.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("DELETE_ITEMS_STRING",
                    new ArrayList<>(Arrays.asList(getIntent().getStringExtra(EXTRA_PROCESSED)))));
        }
        // Called last, after the layers are restored, so the first preview already shows them.
        selectLayer(0);
    }

    /** A pack chosen in the filter store (the strip's "more" tile) opens in the group strip. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same group id is read both for the check and for the selection. A group the manager
        // does not know changes nothing.
        if (requestCode == 1003 && resultCode == RESULT_OK && FilterManager.getInstance().hasGroup(data.getIntExtra("GroupId", 0))) {
            groupFilterView.setGroupInfos(FilterManager.getInstance().getGroups());
            groupFilterView.setSelectGroupId(data.getIntExtra("GroupId", 0));
        }
    }

    private Bitmap loadPhoto(String path) {
        if (path == null) {
            return null;
        }
        // A path containing :// is opened as a content URI and any other path as a file;
        // try-with-resources closes the stream.
        try (InputStream in = path.contains("://") ? getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The camera's strips: the normal filters, the glitches, the light leaks and the dusts. */
    private ArrayList<FilterInfo> layerFilters(int layer) {
        FilterManager manager = FilterManager.getInstance();
        // Any layer other than 0, 1 and 2 gets the dusts.
        return layer == 0 ? manager.getDisplayFilters() : layer == 1 ? manager.getGlitchFilters()
                : layer == 2 ? manager.getLightLeakFilters() : manager.getDustFilters();
    }

    private void selectLayer(int index) {
        layer = index;
        for (int i = 0; i < layerTabs.getChildCount(); i++) {
            ((TextView) layerTabs.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.mid_blue : R.color.white));
        }
        // Layer 0 uses the grouped strip. The other layers share the plain strip, which is
        // refilled with that layer's filters and its current pick on each switch.
        groupFilterView.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        filterScrollView.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        if (index != 0) {
            filterScrollView.setFilterData(layerFilters(index));
            filterScrollView.setSelectInfoId(layers[index].getFilterId());
        }
        // Shows the layer's level, so 0.2 appears as 20. This setProgress is not fromUser, so
        // onProgressChanged leaves levels alone.
        levelBar.setProgress(Math.round(levels[index] * 100));
        refreshPreview();
    }

    /** Filters locked by RateConfig open only after an ad reward or a rate prompt, as in the camera. */
    @Override
    public void onFilterSelected(FilterInfo filter, int position) {
        // The ad gate covers layers 1 to 3 only and is skipped for a filter already unlocked or
        // for a VIP user. The rate gate below covers every layer.
        if (layer != 0 && RateConfig.getInstance().needsAdUnlock(filter.getFilterId())
                && !AdUnlockManager.getInstance().isSingleFilterResUnlocked(filter.getFilterId()) && !VipUtils.isVip(this)) {
            unlockWithAd(filter);
            return;
        }
        // Shows the rate dialog and marks the prompt, and does not apply the filter.
        if (RateConfig.getInstance().needsRate(filter.getFilterId()) && !VipUtils.ProStatusChecker.isPro(this)) {
            RateDialogFragment.showRateDialog(getSupportFragmentManager());
            VipUtils.ProStatusChecker.markPrompted(this);
            return;
        }
        // Only a filter that passes both gates replaces the current layer's filter.
        layers[layer] = filter;
        refreshPreview();
    }

    /**
     * As in the camera: the unlock dialog's OK shows a rewarded ad, or waits in the dialog while one
     * loads; a failed load unlocks the filter anyway.
     */
    private void unlockWithAd(final FilterInfo filter) {
        unlockDialog = UnlockDialog.showSimple(getSupportFragmentManager(), "unlockAd", new UnlockDialog.UnlockListener() {
            @Override
            public void onOkClick() {
                // A ready ad is shown at once; otherwise the dialog switches to its waiting state
                // while an ad loads.
                if (RewardAdManager.getInstance().canShow()) {
                    showRewardAd(filter);
                    return;
                }
                unlockDialog.showVideoAdWaiting();
                RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // If the dialog was closed in the meantime, the loaded ad is not shown.
                        if (unlockDialog != null) {
                            showRewardAd(filter);
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        if (unlockDialog != null) {
                            unlockDialog.showNoAdState();
                        }
                        // Records the unlock whether or not the dialog is still open, so the
                        // re-selection below passes the ad gate.
                        AdUnlockManager.getInstance().addSingleFilterResAdId(filter.getFilterId());
                        onFilterSelected(filter, 0);
                    }
                });
            }

            @Override
            public void onCloseClick() {
                unlockDialog = null;
            }
        });
    }

    private void showRewardAd(final FilterInfo filter) {
        RewardAdManager.getInstance().showRewardAd(this, "", new RewardAdManager.RewardedAdActionListener() {
            @Override
            public void onRewardedAdOpened() {
                // The dialog closes as the ad opens, so closing the ad returns to the editor
                // rather than to the dialog.
                if (unlockDialog != null) {
                    unlockDialog.dismiss();
                    unlockDialog = null;
                }
            }

            @Override
            public void onRewardedAdClosed() {
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                // Records the unlock, then re-runs onFilterSelected, which now passes the ad gate
                // but still applies the rate gate.
                AdUnlockManager.getInstance().addSingleFilterResAdId(filter.getFilterId());
                onFilterSelected(filter, 0);
            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
            }
        });
    }

    private Bitmap render(Bitmap bitmap) {
        // A new group is built on each render from the four layers and their levels;
        // setFilterIndex passes it the layer being edited.
        GroupFilter group = new GroupFilter(layers[0], layers[1], layers[2], layers[3]);
        group.setAllFilterLevels(levels[0], levels[1], levels[2], levels[3]);
        group.setFilterIndex(layer);
        // The program gets the bitmap's width over height, such as 1.5 for 1080x720, so the
        // preview and the full-size render get the same ratio when their shapes match.
        return FilterUtils.applyProgram(this, bitmap, group.getFilterProgram((float) bitmap.getWidth() / bitmap.getHeight()), 1.0f);
    }

    private void refreshPreview() {
        // Renders the scaled preview, not the source.
        photoView.setImageBitmap(render(preview));
    }

    private void save() {
        // Renders the full-size source off the UI thread; only the start of the share screen
        // returns to the UI thread.
        new Thread(() -> {
            File file = BitmapFileSaver.saveBitmap(render(source));
            // A null file means nothing was saved, and in that case no share screen opens.
            if (file != null) {
                BitmapFileSaver.scanFile(file.getAbsolutePath(), this);
                runOnUiThread(() -> PhotoShareActivity.start(this, Uri.fromFile(file)));
            }
        }).start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags change the level. The preview is redrawn when the drag ends, not on
            // each step.
            levels[layer] = progress / 100f;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Gives one render per drag, with the level set during it.
        refreshPreview();
    }
}
