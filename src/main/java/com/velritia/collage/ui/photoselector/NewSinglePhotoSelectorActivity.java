/*
 * Lets the user pick one photo from the device's media collections, then routes it to one of three
 * places. The photo's URI can go back to the caller as a result, or it can open the PIP style
 * screen or the glitch filter screen. onCreate reads the launch extras, adds the photo grid and
 * collection list fragments, and binds the media scanner service. Once connected, the service
 * scans with this activity as its callback, and onScanFinished fills both fragments on the UI
 * thread. Grid taps keep at most one selected item in selectedAlbum, and Next routes it through
 * confirmSelection. On resume, the activity may show an interstitial ad after an 800 ms loading
 * dialog.
 */
package com.velritia.collage.ui.photoselector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.litetools.ad.manager.BidIntersAdManager;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.pip.activity.PIPStyleActivity;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.LoadingDialog;
import com.velritia.collage.ui.custom.filter.MainGlitchFilterActivity;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.photoselector.MediaStoreScannerService;
import com.velritia.photoselector.PhotoCollectionManager;
import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import io.reactivex.functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the scanner's callback, the click listener for the back and next buttons, and the
 * listener for ImageTask results.
 */
public class NewSinglePhotoSelectorActivity extends BaseActivity implements MediaStoreScannerService.ScanCallback, View.OnClickListener, ImageTask.ImageTaskListener {

    /**
     * Request for result code
     * 带有此Intent Extra参数时，代表启动此Activity时是从为获取结果，此code将用于区分多种用途
     */
    public static final String EXTRA_REQUEST_FOR_RESULT_CODE = "requestForResultCode";
    /**
     * Intent Extra Key, 回传参数，参数值为所选图片的Uri String
     */
    public static final String EXTRA_REQUEST_URI = "RequestUriString";
    /**
     * 退出时回到Home，并删除其上所有Activity
     */
    public static final String EXTRA_GO_HOME = "key_GoHome";
    /**
     * Passed on to the glitch filter screen as its function argument.
     */
    public static final String EXTRA_FUNCTION = "key_Function";
    /**
     * A value of 1 routes the selection to the PIP style screen; any other positive value makes
     * Next do nothing.
     */
    public static final String EXTRA_COME_FROM = "key_ComeFrom";
    /**
     * Forwarded to both the PIP style and glitch filter screens.
     */
    public static final String EXTRA_RES_ID = "key_ResId";
    /**
     * Written only by startWithFunctionAndList.
     */
    public static final String EXTRA_LIST_ID = "key_ListId";

    /**
     * The code that will be used by current page, using for identify different jumps
     */
    private int requestCode = -1;
    /**
     * When true, exitSelector starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP before finishing.
     */
    private boolean goHome = false;
    private int function = 0;
    private int comeFrom = 0;
    private int resId = 0;
    private int listId = 0;

    /**
     * Gallery scanner
     */
    private MediaStoreScannerService scannerService;
    /**
     * Set right after bindService is called, and guards unbindService so that it runs at most
     * once.
     */
    private boolean scannerBound = false;
    /**
     * Boolean flag indicates this activity has been stopped. true means the interstitial ad may be shown on resume
     */
    private boolean wasStopped = false;

    /**
     * Initially the first collection from a completed scan, then whatever the user picks in the
     * collection list.
     */
    private MediaCollection currentCollection;
    /**
     * The single selected grid item; null means the Next button is hidden.
     */
    private PhotoAlbumItem selectedAlbum;

    /**
     * Back and Next buttons
     */
    private FrameLayout backButton;
    private Button nextButton;
    /**
     * Top Section views
     */
    private TextView collectionNameView;
    private ImageView arrowView;

    /**
     * Shown from service connection until the scan finishes, fails or the image task reports back.
     */
    private FrameLayout loadingContainer;
    /**
     * Fragment related
     */
    private PhotoGridFragment photoGridFragment;
    private CollectionListFragment collectionFragment;

    //banner
    private NativeView bannerView;

    private String pendingPath;

    /**
     * Holds the delayed interstitial timer; it is cleared in onDestroy so the callback cannot fire
     * on a destroyed activity.
     */
    private final CompositeDisposable adDisposables = new CompositeDisposable();

    /**
     * initViews must run before bindScannerService, because the service connection calls
     * showLoading and the scan callback fills the fragments, and both need the views to exist.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo_selector);
        readIntentExtras();
        initViews();
        //加载MediaStore的图片
        bindScannerService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adDisposables.clear();
        unbindScannerService();
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        collectionNameView = findViewById(R.id.tv_collection_name);
        arrowView = findViewById(R.id.img_arraw);

        loadingContainer = findViewById(R.id.ly_loading_container);

        // Each grid tap is passed to toggleAlbum, which decides whether to select or deselect.
        photoGridFragment = PhotoGridFragment.newInstance(item -> toggleAlbum(item));
        // Picking a collection updates the title and the grid, then closes the list panel.
        collectionFragment = CollectionListFragment.newInstance(new CollectionListFragment.CollectionListCallback() {
            @Override
            public void onCloseClicked() {
                toggleCollectionList();
            }

            @Override
            public void onCollectionSelected(MediaCollection item) {
                currentCollection = item;
                collectionNameView.setText(item.getName());
                photoGridFragment.setCollection(currentCollection);
                toggleCollectionList();
            }
        });

        // commitNow makes the transaction synchronous, so isAdded is already true when
        // toggleCollectionList runs below.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_photo, photoGridFragment).replace(R.id.container_collection, collectionFragment)
                .commitNow();

        findViewById(R.id.ly_collection_selector).setOnClickListener(this::onCollectionSelectorClick);

        // The collection fragment is visible right after replace, so this first toggle hides it
        // and resets the arrow to 0 degrees.
        toggleCollectionList();

        loadBannerAd();
    }

    private void onCollectionSelectorClick(View view) {
        //toggle view
        toggleCollectionList();
    }

    /**
     * Items are compared by identity. Tapping A selects it and shows Next. Tapping A again clears
     * the selection and hides Next. Tapping A then B deselects A and selects B.
     */
    private void toggleAlbum(PhotoAlbumItem item) {
        if (selectedAlbum != null && selectedAlbum == item) {
            selectedAlbum.deselect();
            selectedAlbum = null;
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            if (selectedAlbum != null) {
                selectedAlbum.deselect();
            }
            item.select();
            selectedAlbum = item;
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner is only fetched when shouldShowInterstitial is true. The ad id is set only when
     * it is non-empty; otherwise fetchAd runs without one being set here. The view is made visible
     * on the first shown ad.
     */
    private void loadBannerAd() {
        bannerView = findViewById(R.id.banner_native_view);
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                DebugLog.logMessage("AdMob Banner ID = " + AdRemoteConfig.getInstance().bannerAdId);
                bannerView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            bannerView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "SinglePickPhoto");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "SinglePickPhoto");
                    if (bannerView != null) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
            });
            bannerView.fetchAd();
        }
    }

    /**
     * Each field is overwritten only when its key is present, so absent extras keep the defaults:
     * -1 for requestCode, false for goHome and 0 for the rest.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent inIntent = getIntent();
            if (inIntent.hasExtra(EXTRA_REQUEST_FOR_RESULT_CODE)) {
                requestCode = inIntent.getIntExtra(EXTRA_REQUEST_FOR_RESULT_CODE, -1);
            }
            if (inIntent.hasExtra(EXTRA_GO_HOME)) {
                goHome = inIntent.getBooleanExtra(EXTRA_GO_HOME, false);
            }
            if (inIntent.hasExtra(EXTRA_FUNCTION)) {
                function = inIntent.getIntExtra(EXTRA_FUNCTION, 0);
            }
            if (inIntent.hasExtra(EXTRA_COME_FROM)) {
                comeFrom = inIntent.getIntExtra(EXTRA_COME_FROM, 0);
            }
            if (inIntent.hasExtra(EXTRA_RES_ID)) {
                resId = inIntent.getIntExtra(EXTRA_RES_ID, 0);
            }
            if (inIntent.hasExtra(EXTRA_LIST_ID)) {
                listId = inIntent.getIntExtra(EXTRA_LIST_ID, 0);
            }
        }
    }


    /**
     * Does nothing while the fragment is not added. Showing rotates the arrow to 180 degrees and
     * hiding rotates it back to 0, and both use the same animation pair.
     */
    private void toggleCollectionList() {
        if (collectionFragment != null && collectionFragment.isAdded()) {
            if (collectionFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_down_in,
                        R.anim.trans_up_out).show(collectionFragment).commitNow();
                arrowView.setRotation(180);
            } else {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.trans_down_in,
                        R.anim.trans_up_out).hide(collectionFragment).commitNow();
                arrowView.setRotation(0);
            }
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Each start helper ignores a null activity.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void startWithFunction(Activity activity, int function, int resId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_FUNCTION, function);
            intent.putExtra(EXTRA_RES_ID, resId);
            activity.startActivity(intent);
        }
    }

    public static void startWithFunctionAndList(Activity activity, int function, int resId,int listId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_FUNCTION, function);
            intent.putExtra(EXTRA_RES_ID, resId);
            intent.putExtra(EXTRA_LIST_ID, listId);
            activity.startActivity(intent);
        }
    }


    /**
     * confirmSelection returns a URI only when requestCode is greater than 0. For example, a
     * requestCode of 0 falls through to the glitch filter route instead.
     */
    public static void startForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_REQUEST_FOR_RESULT_CODE, requestCode);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.lsq_push_y_in, R.anim.activity_hold);
        }
    }

    public static void startGoHome(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_GO_HOME, true);
            activity.startActivity(intent);
        }
    }

    public static void startWithComeFrom(Activity activity, int comeFrom, int resId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewSinglePhotoSelectorActivity.class);
            intent.putExtra(EXTRA_COME_FROM, comeFrom);
            intent.putExtra(EXTRA_RES_ID, resId);
            activity.startActivity(intent);
        }
    }

    /**
     * The slide-out animation is applied only in result mode, matching the slide-in used by
     * startForResult.
     */
    private void exitSelector() {
        if (goHome) {
            //go back home
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        if (requestCode > 0) {
            overridePendingTransition(R.anim.activity_hold, R.anim.lsq_pull_y_out);
        }
    }

    /**
     * Routing is checked in priority order: result mode first, then comeFrom, then the glitch
     * filter by default. For example, startWithComeFrom(activity, 1, r) leaves requestCode at -1
     * and comeFrom at 1, so it opens PIP style, while a comeFrom of 2 does nothing. Nothing
     * happens at all without a selection.
     */
    private void confirmSelection() {
        if (selectedAlbum != null) {

            if (requestCode > 0) {
                //需要返回uri
                String selectedUriPath = selectedAlbum.getUriString();
                returnResult(selectedUriPath);
            } else if(comeFrom > 0){
                if (comeFrom == 1) {
                    openPipStyle(selectedAlbum.getUriString());
                }
            }else{
                //default glitch
                String uriStr = selectedAlbum.getUriString();
                openGlitchFilter(uriStr);
            }
        }
    }

    /**
     * The selector finishes after handing off, so back from PIP style does not return here.
     */
    private void openPipStyle(String selectedUriPath) {
        PIPStyleActivity.startWithPhoto(this, selectedUriPath,resId);
        finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.lsq_pull_y_out);
    }

    /**
     * Unlike the other routes, the selector is not finished, so back returns to it with the
     * selection kept.
     */
    private void openGlitchFilter(String selectedUriPath) {
        MainGlitchFilterActivity.startWithPhoto(this, selectedUriPath, function, resId);
    }

    /**
     * The result carries the selected URI string under EXTRA_REQUEST_URI with RESULT_OK.
     */
    private void returnResult(String selectedUriPath) {
        Intent reIntent = new Intent();
        reIntent.putExtra(EXTRA_REQUEST_URI, selectedUriPath);
        setResult(Activity.RESULT_OK, reIntent);
        finish();
        overridePendingTransition(R.anim.activity_hold, R.anim.lsq_pull_y_out);
    }

    /**
     * Wraps the single parsed URI in a list for ImageTask. Because this activity is the listener,
     * onPhotosChosen hides the loading view, and a thrown exception hides it here instead.
     */
    private void loadPhotoFromUri(String uriOfPhoto) {
        try {
            Uri uri = Uri.parse(uriOfPhoto);
            ArrayList<Uri> uaiList = new ArrayList<>();
            uaiList.add(uri);
            showLoading();
            imageTask = new ImageTask();
            imageTask.setListener(NewSinglePhotoSelectorActivity.this);
            imageTask.setUris(uaiList);
            imageTask.setSourceProvider(PhotoSourceProvider.getInstance());
            imageTask.execute(new ArrayList[]{uaiList});
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    ImageTask imageTask;

    /**
     * 扫描回调
     */
    @Override
    public void onScanFinished(boolean allRead) {
        if (isDestroyed()) {
            return;
        }
        runOnUiThread(() -> updateCollections(allRead));
    }


    /**
     * A scan error only removes the loading view, leaving the fragments empty.
     */
    @Override
    public void onScanError(int requestCode) {
        hideLoading();
    }

    @Override
    public void onScanProgress(int perc) {

    }

    @Override
    public void onPhotosChosen(ArrayList<Bitmap> photos, int requestCode) {
        hideLoading();
    }

    /**
     * The loading view is always hidden. The fragments are filled only when the scan read
     * everything and found at least one collection, and the first collection becomes current.
     */
    private void updateCollections(boolean allRead) {
        hideLoading();
        List<MediaCollection> collectionList = PhotoCollectionManager.getInstance().getCollections();
        if (allRead) {
            if (!collectionList.isEmpty()) {
                currentCollection = collectionList.get(0);
                photoGridFragment.setCollection(currentCollection);
                collectionFragment.setCollections(collectionList);
                collectionNameView.setText(currentCollection.getName());
            }
        }
    }

    /**
     * Bind to Media scanner service
     */
    void bindScannerService() {
        ComponentName componentName = new ComponentName(this, MediaStoreScannerService.class);
        //sending a explicit intent to bind service
        Intent intent = new Intent();
        intent.setComponent(componentName);
        bindService(intent, scannerConnection, BIND_AUTO_CREATE);
        scannerBound = true;
    }

    /**
     * Unbind from Media scanner service if bound
     */
    void unbindScannerService() {
        if (scannerBound) {
            unbindService(scannerConnection);
            scannerBound = false;
        }
    }

    /**
     * The binder is cast to LocalBinder, so the service must run in this process. The scan starts
     * as soon as the connection arrives, with the loading view shown.
     */
    private ServiceConnection scannerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaStoreScannerService.LocalBinder binder = (MediaStoreScannerService.LocalBinder) service;
            NewSinglePhotoSelectorActivity.this.scannerService = binder.getService();
            showLoading();
            NewSinglePhotoSelectorActivity.this.scannerService.startScan(NewSinglePhotoSelectorActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the service reference; scannerBound stays true, so onDestroy still unbinds.
            scannerService = null;
        }
    };

    /**
     * Back closes the open collection list first, and only exits the selector when the list is
     * already hidden. Exceptions are logged and swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (collectionFragment != null && collectionFragment.isAdded() && !collectionFragment.isHidden()) {
                toggleCollectionList();
            } else {
                exitSelector();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Mirrors onBackPressed: the back button closes the collection list before it exits.
        if (v.getId() == R.id.btn_back) {
            if (collectionFragment != null && collectionFragment.isAdded() && !collectionFragment.isHidden()) {
                toggleCollectionList();
            } else {
                exitSelector();
            }
        } else if (v.getId() == R.id.btn_next) {
            confirmSelection();
        }
    }

    /**
     * The ad needs the remote flags and both manager checks to allow it, plus either
     * interstitialPhotoSelect or a prior stop. For example, with interstitialPhotoSelect false,
     * the first resume shows nothing, but a resume after onStop qualifies. wasStopped is never
     * reset, so every later resume qualifies too.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if ((AdRemoteConfig.getInstance().interstitialPhotoSelect || wasStopped) && AdRemoteConfig.getInstance().shouldShowInterstitial() && AdRemoteConfig.getInstance().homeInterstitialShow) {
            if (BidIntersAdManager.getInstance().canShow() && BidIntersAdManager.getInstance().canShowNoLimit()) {
                //显示插屏
                try {
                    LoadingDialog loadingDialog = LoadingDialog.showLoadingContent(getSupportFragmentManager(),  "AdLoading");
                    // Waits 800 ms on the main thread, then dismisses the loading dialog and shows
                    // the ad; the subscription is tracked so onDestroy can cancel it.
                    adDisposables.add(Observable.timer(800L,TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    try {
                                        loadingDialog.dismissAllowingStateLoss();
                                        BidIntersAdManager.getInstance().showInterstitialAd(NewSinglePhotoSelectorActivity.this,"SinglePhoto");
                                        Analytics.logEvent("AD_INTERSTITIAL_SHOW_EVENT", "where", "SinglePhoto");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Marks that the user left and came back, which lets onResume consider showing the
     * interstitial.
     */
    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }
}
