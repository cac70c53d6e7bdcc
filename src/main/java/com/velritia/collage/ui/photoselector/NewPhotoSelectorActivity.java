/*
 * Screen for picking photos from the device's media collections and passing the chosen file paths
 * to a collage or poster editor. Launch helpers store an origin tag and optional resource ids as
 * intent extras, which onCreate reads before building the three fragments (grid, selected strip,
 * collection list). Binding the scanner service starts a scan, and its callback on the UI thread
 * fills the grid and collection list. Taps in the grid go to the selected strip, which calls
 * onPhotosSelected, and that method opens the editor matching the origin tag. onResume may also
 * show an interstitial ad after a short delay, which onStop cancels.
 */
package com.velritia.collage.ui.photoselector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.LoadingDialog;
import com.velritia.collage.ui.compose.ComposeFreePhotoesActivity;
import com.velritia.collage.ui.compose.ComposePhotoesActivity;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.photoselector.MediaStoreScannerService;
import com.velritia.photoselector.PhotoCollectionManager;
import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewPhotoSelectorActivity extends BaseActivity implements MediaStoreScannerService.ScanCallback, View.OnClickListener, SelectedPhotosFragment.SelectionListener {

    private static final String COME_FROM_KEY = "ComeFrom";
    private static final String POSTER_RES_ID_KEY = "Poster_ResId";
    private static final String POSTER_IMAGE_COUNT_KEY = "Poster_ImageCount";
    private static final String BG_RES_ID_KEY = "Bg_ResId";

    private FrameLayout loadingContainer;
    private ProgressBar loadingBar;
    private FrameLayout backButton;
    private TextView collectionNameView;
    private ImageView arrowImage;

    private PhotoGridFragment photoGrid;
    private CollectionListFragment collectionFragment;
    private SelectedPhotosFragment selectedFragment;

    private MediaCollection currentCollection;
    private NativeView bannerAd;

    /**
     * Set only while the service is connected, and cleared again in onServiceDisconnected.
     */
    private MediaStoreScannerService scannerService;
    /**
     * Guards unbindScanner so that unbindService runs only after bindScanner has run.
     */
    private boolean serviceBound = false;

    /**
     * Set in onStop, so any later onResume meets the first interstitial condition even when the
     * photo-select flag is off.
     */
    private boolean wasStopped = false;

    private Disposable adTimerDisposable;

    /**
     * Origin tag that picks the editor in onPhotosSelected; the empty default sends the selection
     * to the plain collage editor.
     */
    private String comeFrom = "";
    /**
     * Holds the poster resource id, or the background resource id when that extra is present,
     * since readIntentExtras writes both keys into this field.
     */
    private int posterResId = 0;
    /**
     * Zero means no selection limit is applied; a positive value becomes the selected strip's
     * maximum count.
     */
    private int posterImageCount = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            scannerService = ((MediaStoreScannerService.LocalBinder) iBinder).getService();
            // The loading overlay stays visible until onScanFinished reaches refreshCollections,
            // which hides it whatever the scan result.
            showLoading();
            // Passing this activity as the ScanCallback is what routes the result to
            // onScanFinished.
            scannerService.startScan(NewPhotoSelectorActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            scannerService = null;
        }
    };

    public static void startFromFreeCollage(Activity activity) {
        Intent i = new Intent(activity, NewPhotoSelectorActivity.class);
        i.putExtra(COME_FROM_KEY, "freeCollage");
        activity.startActivity(i);
    }

    public static void start(Activity activity) {
        if (activity == null)
            return;
        activity.startActivity(new Intent(activity, NewPhotoSelectorActivity.class));
    }

    public static void startFromBackgroundLib(Activity activity, int resId) {
        if (activity == null)
            return;
        Intent i = new Intent(activity, NewPhotoSelectorActivity.class);
        i.putExtra(COME_FROM_KEY, "background_lib");
        i.putExtra(BG_RES_ID_KEY, resId);
        activity.startActivity(i);
    }

    public static void startFromPoster(Activity activity) {
        Intent i = new Intent(activity, NewPhotoSelectorActivity.class);
        i.putExtra(COME_FROM_KEY, "poster");
        activity.startActivity(i);
    }

    /**
     * The image count later caps the selection and is forwarded as post_imagecount; e.g.
     * (activity, 4, id) allows four photos and opens the poster editor with that id.
     */
    public static void startFromPosterWithRes(Activity activity, int imageCount, int posterResId) {
        Intent i = new Intent(activity, NewPhotoSelectorActivity.class);
        i.putExtra(COME_FROM_KEY, "poster_with_res");
        i.putExtra(POSTER_IMAGE_COUNT_KEY, imageCount);
        i.putExtra(POSTER_RES_ID_KEY, posterResId);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_selector);
        // Must run before initViews, because initViews reads posterImageCount to cap the
        // selection.
        readIntentExtras();
        initViews();
        // The scan starts only once the service connects, after the fragments exist, so the
        // callbacks can safely use photoGrid and collectionFragment.
        bindScanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding here ties the scanner's lifetime to this activity.
        unbindScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show an interstitial after a short loading delay
        if ((AdRemoteConfig.getInstance().interstitialPhotoSelect || wasStopped) && AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            if (AdRemoteConfig.getInstance().homeInterstitialShow && BidIntersAdManager.getInstance().canShow() && BidIntersAdManager.getInstance().canShowNoLimit()) {
                try {
                    final LoadingDialog loadingDialog = LoadingDialog.showLoadingContent(getSupportFragmentManager(), "AdLoading");
                    // The dialog is dismissed on both paths: when the 800 ms timer fires and
                    // before the ad shows, or through doOnDispose when onStop cancels the timer
                    // first.
                    adTimerDisposable = Observable.timer(800, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                            .doOnDispose(() -> {
                                try {
                                    loadingDialog.dismissAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long l) throws Exception {
                                    try {
                                        loadingDialog.dismissAllowingStateLoss();
                                        BidIntersAdManager.getInstance().showInterstitialAd(NewPhotoSelectorActivity.this, "Photo");
                                        Analytics.logEvent("AD_INTERSTITIAL_SHOW_EVENT", "where", "MultiPhoto");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
        // Disposing the pending timer stops an ad from appearing after the user has left, and it
        // also runs doOnDispose to remove the loading dialog.
        if (adTimerDisposable != null && !adTimerDisposable.isDisposed()) {
            adTimerDisposable.dispose();
        }
    }

    private void initViews() {
        backButton = (FrameLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        collectionNameView = (TextView) findViewById(R.id.tv_collection_name);
        arrowImage = (ImageView) findViewById(R.id.img_arraw);
        loadingContainer = (FrameLayout) findViewById(R.id.ly_loading_container);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        // Each grid tap is forwarded to the selected strip through onPhotoClicked.
        photoGrid = PhotoGridFragment.newInstance(this::onPhotoClicked);
        selectedFragment = SelectedPhotosFragment.newInstance(this);
        if (posterImageCount > 0) {
            selectedFragment.setMaxCount(posterImageCount);
        }

        collectionFragment = CollectionListFragment.newInstance(new CollectionListFragment.CollectionListCallback() {
            @Override
            public void onClose() {
                toggleCollectionPanel();
            }

            @Override
            public void onCollectionSelected(MediaCollection collection) {
                currentCollection = collection;
                collectionNameView.setText(collection.getName());
                photoGrid.setCollection(collection);
                toggleCollectionPanel();
            }
        });

        // commitNow adds the fragments at once, so the toggle call below finds collectionFragment
        // added and can hide it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_photo, photoGrid)
                .replace(R.id.container_selected_photo, selectedFragment)
                .replace(R.id.container_collection, collectionFragment).commitNow();

        findViewById(R.id.ly_collection_selector).setOnClickListener(this::onCollectionSelectorClicked);

        // The collection list is shown by default after being added, so this first toggle hides it
        // and leaves the arrow at rotation 0.
        toggleCollectionPanel();

        initBannerAd();
    }

    private void initBannerAd() {
        bannerAd = (NativeView) findViewById(R.id.banner_native_view);
        // The banner shares the interstitial switch; if ads are off it is never fetched and keeps
        // its layout visibility.
        if (!AdRemoteConfig.getInstance().shouldShowInterstitial())
            return;
        // A remote banner id replaces the view's own id only when it is not empty.
        if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
            bannerAd.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
        }
        bannerAd.fetchAd();
        bannerAd.setCallback(new NativeView.CallbackAdapter() {
            @Override
            public void onClickedAd() {
                Analytics.logEvent("BannerADClicked", "in", "MultiPickPhoto");
            }

            @Override
            public void onFirstShowAd() {
                Analytics.logEvent("BannerADShow", "in", "MultiPickPhoto");
                // The banner becomes visible only when its first ad is shown.
                if (bannerAd != null)
                    bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onPhotoClicked(PhotoAlbumItem album) {
        selectedFragment.addPhoto(album);
    }

    private void onCollectionSelectorClicked(View v) {
        toggleCollectionPanel();
    }

    /**
     * On failure or an empty result, only the loading overlay is hidden and the grid and list stay
     * unchanged; on success the first collection is selected and its name shown.
     */
    private void refreshCollections(boolean success) {
        hideLoading();
        List<MediaCollection> collections = PhotoCollectionManager.getInstance().getCollections();
        if (success && !collections.isEmpty()) {
            currentCollection = collections.get(0);
            photoGrid.setCollection(currentCollection);
            collectionFragment.setCollections(collections);
            collectionNameView.setText(currentCollection.getName());
        }
    }

    /**
     * Each field keeps its default when its extra is missing, so a plain start() leaves comeFrom
     * empty and both counts at 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        if (intent.hasExtra(COME_FROM_KEY)) {
            comeFrom = intent.getStringExtra(COME_FROM_KEY);
        }
        if (intent.hasExtra(POSTER_RES_ID_KEY)) {
            posterResId = intent.getIntExtra(POSTER_RES_ID_KEY, 0);
        }
        if (intent.hasExtra(POSTER_IMAGE_COUNT_KEY)) {
            posterImageCount = intent.getIntExtra(POSTER_IMAGE_COUNT_KEY, 0);
        }
        if (intent.hasExtra(BG_RES_ID_KEY)) {
            // Runs after the poster id read, so a background id overwrites posterResId if both
            // extras exist.
            posterResId = intent.getIntExtra(BG_RES_ID_KEY, 0);
        }
    }

    /**
     * Does nothing until the fragment is added, so early calls are ignored; when shown, the arrow
     * turns 180 degrees, and when hidden it returns to 0.
     */
    private void toggleCollectionPanel() {
        if (collectionFragment == null || !collectionFragment.isAdded())
            return;
        if (collectionFragment.isHidden()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.trans_down_in, R.anim.trans_up_out)
                    .show(collectionFragment)
                    .commitNow();
            arrowImage.setRotation(180);
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.trans_down_in, R.anim.trans_up_out)
                    .hide(collectionFragment)
                    .commitNow();
            arrowImage.setRotation(0);
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * serviceBound is set to true straight after the bindService call, whether or not that call
     * reports success.
     */
    void bindScanner() {
        ComponentName serviceName = new ComponentName(this, MediaStoreScannerService.class);
        Intent intent = new Intent();
        intent.setComponent(serviceName);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    void unbindScanner() {
        if (serviceBound) {
            unbindService(serviceConnection);
            // Resetting the flag makes a second call a no-op instead of a second unbind.
            serviceBound = false;
        }
    }

    @Override
    public void onScanFinished(boolean b) {
        // The scan may end after the activity is destroyed; its views and fragments must not be
        // touched then.
        if (isDestroyed())
            return;
        // The scan callback may arrive off the main thread, so the refresh is posted to the UI
        // thread.
        runOnUiThread(() -> refreshCollections(b));
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open collection panel; only a second press finishes the
            // activity.
            if (collectionFragment != null && collectionFragment.isAdded() && !collectionFragment.isHidden()) {
                toggleCollectionPanel();
                return;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // The on-screen back button follows the same rule as the system back key: close the
            // panel first, then finish.
            if (collectionFragment != null && collectionFragment.isAdded() && !collectionFragment.isHidden()) {
                toggleCollectionPanel();
                return;
            }
            finish();
        }
    }

    @Override
    public void onPhotosSelected(ArrayList<String> paths) {
        // Tags are compared ignoring case; an empty tag or "collage" opens the plain collage
        // editor, and a tag matching no branch opens nothing.
        if (TextUtils.isEmpty(comeFrom) || comeFrom.equalsIgnoreCase("collage")) {
            Intent i = new Intent(NewPhotoSelectorActivity.this, ComposePhotoesActivity.class);
            i.putStringArrayListExtra("CollageIds", paths);
            startActivity(i);
        } else if (comeFrom.equalsIgnoreCase("freeCollage")) {
            Intent i = new Intent(NewPhotoSelectorActivity.this, ComposeFreePhotoesActivity.class);
            i.putStringArrayListExtra("CollageIds", paths);
            startActivity(i);
        } else if (comeFrom.equalsIgnoreCase("poster")) {
            Intent i = new Intent(NewPhotoSelectorActivity.this, PosterComposeActivity.class);
            i.putStringArrayListExtra("CollageIds", paths);
            startActivity(i);
        } else if (comeFrom.equalsIgnoreCase("poster_with_res")) {
            // Unlike the plain poster route, this one also sends the poster resource id and image
            // count given to startFromPosterWithRes.
            Intent i = new Intent(NewPhotoSelectorActivity.this, PosterComposeActivity.class);
            i.putStringArrayListExtra("CollageIds", paths);
            i.putExtra("post_resid", posterResId);
            i.putExtra("post_imagecount", posterImageCount);
            startActivity(i);
        } else if (comeFrom.equalsIgnoreCase("background_lib")) {
            Intent i = new Intent(NewPhotoSelectorActivity.this, ComposePhotoesActivity.class);
            i.putStringArrayListExtra("CollageIds", paths);
            // posterResId holds the background id here because readIntentExtras stored
            // BG_RES_ID_KEY in it.
            i.putExtra("bgResId", posterResId);
            startActivity(i);
        }
    }
}
