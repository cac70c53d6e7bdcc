/*
 * A full-screen sticker picker that shows the stickers of up to three sticker types in a sectioned
 * four-column grid, one type per tab. The caller passes the types through setStickerTypes before
 * the view is built. initView then fills the shared stickerList with the first type and wires the
 * tabs, the back button and the adapter. Each tab click refills that same list in place and
 * notifies the adapter. Picking a sticker forwards it to the registered listener and closes the
 * fragment, while the rewarded-ad helpers unlock a category through AdUnlockManager and then
 * download it.
 */
package com.velritia.collage.stickers.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.litetools.ad.manager.RewardAdManager;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.info.StickerTypeInfo;
import com.velritia.collage.stickers.helpr.StickerDownloadManager;
import com.velritia.collage.stickers.view.StickerAdapter;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.common.BaseFragment4;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.vhs.glitch.R;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;

public class StickerChooseFragment extends BaseFragment4 implements StickerAdapter.StickerClickListener {

    private RecyclerView recyclerView;

    private TextView stickerTab1, stickerTab2, stickerTab3;
    private View indicator1, indicator2, indicator3;
    private ImageView backButton;

    /**
     * Holds the types behind the tabs, in tab order: index 0 feeds the first tab, 1 the second and
     * 2 the third.
     */
    private ArrayList<StickerTypeInfo> typeList = new ArrayList<>();
    private StickerAdapter adapter;
    /**
     * The one list the grid is built from; it is created in initData and afterwards only cleared
     * and refilled, never reassigned.
     */
    private ArrayList<StickerCategoryInfo> stickerList;

    /**
     * Receives the picked sticker; it may stay null, in which case a pick only closes the
     * fragment.
     */
    private StickerAdapter.StickerClickListener listener;

    /**
     * Non-null only while the unlock dialog is on screen; both the close button and the ad opening
     * reset it to null, which the ad-load callback checks.
     */
    private UnlockDialog adLockDialog;

    /**
     * initData must run first so that stickerList exists before initViews builds the adapter over
     * it.
     */
    @Override
    protected void initView(ViewGroup container) {
        initData();
        initViews();
    }

    /**
     * The fragment closes after every pick, whether or not a listener was set.
     */
    @Override
    public void onStickerSelected(StickerInfo stickerInfo) {
        if (listener!= null) {
            listener.onStickerSelected(stickerInfo);
        }
        closeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before the base class builds the view, so the findView calls in
        // initViews can resolve these ids.
        setContentLayout(R.layout.custom_sticker_choose_fragment);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    public StickerChooseFragment createInstance() {
        return new StickerChooseFragment();
    }

    /**
     * Types must be handed in here, or through setStickerTypes, before initView runs, because
     * initData reads them only once.
     */
    public StickerChooseFragment createInstanceWithTypes(ArrayList<StickerTypeInfo> types) {
        StickerChooseFragment fragment = new StickerChooseFragment();
        fragment.setStickerTypes(types);
        return fragment;
    }

    public void setListener(StickerAdapter.StickerClickListener listener) {
        this.listener = listener;
    }

    private OnSingleClickListener tabClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Each branch sets exactly one indicator visible and swaps the grid contents; the back
            // button shares this listener and only closes the fragment.
            if (v == stickerTab1) {
                indicator1.setVisibility(View.VISIBLE);
                indicator2.setVisibility(View.INVISIBLE);
                indicator3.setVisibility(View.INVISIBLE);

                // The list is cleared and refilled in place, then the adapter is told the whole
                // data set changed, and the grid scrolls back to the top.
                stickerList.clear();
                stickerList.addAll(typeList.get(0).typeArray);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);

            } else if (v == stickerTab2) {
                indicator1.setVisibility(View.INVISIBLE);
                indicator2.setVisibility(View.VISIBLE);
                indicator3.setVisibility(View.INVISIBLE);

                stickerList.clear();
                // With a single type, the second tab leaves the grid empty.
                if (typeList.size() > 1) {
                    stickerList.addAll(typeList.get(1).typeArray);
                }
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);

            } else if (v == stickerTab3) {
                indicator1.setVisibility(View.INVISIBLE);
                indicator2.setVisibility(View.INVISIBLE);
                indicator3.setVisibility(View.VISIBLE);

                // The third tab shows the type at index 2 in typeList. With two or fewer types
                // the tab is hidden and the grid is left empty.
                stickerList.clear();
                if (typeList.size() > 2) {
                    stickerList.addAll(typeList.get(2).typeArray);
                }
                adapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(0);

            } else if (v == backButton) {
                closeFragment();
            }
        }
    };

    /**
     * The elements are copied into the fragment's own list, so later changes to the caller's list
     * do not reach the tabs.
     */
    public void setStickerTypes(List<StickerTypeInfo> types) {
        if (typeList == null) {
            typeList = new ArrayList<>();
        }
        typeList.clear();
        typeList.addAll(types);
    }


    private void closeFragment() {
        removeFragment();
    }

    private void initViews(){
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        stickerTab1 = (TextView) findView(R.id.btn_sticker1);
        stickerTab2 = (TextView) findView(R.id.btn_sticker2);
        stickerTab3 = (TextView) findView(R.id.btn_sticker3);
        indicator1 = findView(R.id.indicator1);
        indicator2 = findView(R.id.indicator2);
        indicator3 = findView(R.id.indicator3);
        backButton = (ImageView)findView(R.id.btn_back);

        stickerTab1.setOnClickListener(tabClickListener);
        stickerTab2.setOnClickListener(tabClickListener);
        stickerTab3.setOnClickListener(tabClickListener);

        // The first indicator starts visible to match initData, which preloads the first type.
        indicator1.setVisibility(View.VISIBLE);
        indicator2.setVisibility(View.INVISIBLE);
        indicator3.setVisibility(View.INVISIBLE);

        // A tab keeps its layout text when its type is missing.
        if (typeList.size() > 0) {
            stickerTab1.setText(typeList.get(0).typeNameEN);
        }

        if (typeList.size() > 1) {
            stickerTab2.setText(typeList.get(1).typeNameEN);
        }

        // For example, with two types the third tab is set to GONE, so only two tabs can be
        // clicked.
        if (typeList.size() > 2) {
            stickerTab3.setText(typeList.get(2).typeNameEN);
            stickerTab3.setVisibility(View.VISIBLE);
        } else {
            stickerTab3.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(tabClickListener);

        adapter = new StickerAdapter(stickerList);
        adapter.setOnStickerClickListener(this);
        // The grid has four columns; the sectioned span lookup sets how many of those columns each
        // adapter position takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, gridLayoutManager));

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter is notified once more after it is attached, so the preloaded first type is
        // drawn.
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        stickerList = new ArrayList<>();
        // With no types the grid starts empty.
        if (typeList!=null && typeList.size()>0) {
            stickerList.addAll(typeList.get(0).typeArray);
        }
    }

    /**
     * Only onFinished changes the screen; it redraws the grid whether or not the download
     * succeeded, so cells can show the category's new state.
     */
    private void downloadCategory(StickerCategoryInfo info) {
        StickerDownloadManager.CategoryDownloader.getInstance().download(info, new StickerDownloadManager.CategoryDownloader.BatchCallback() {
            @Override
            public void onItemProgress(StickerInfo stickerInfo, float progress) {
                DebugLog.logMessage("downloadProgress id =  progress = " + progress);
            }

            @Override
            public void onFinished(boolean isSuc, int categoryId) {
                DebugLog.logMessage("downloadFinished suc = " + isSuc + " cid = " + categoryId);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onBatchStart(int categoryId) {
                DebugLog.logMessage("downloadStart cid = " + categoryId );
            }
        });
    }

    // Shows a rewarded ad to unlock the category, loading one first if needed
    private  void checkRewardAndShow(StickerCategoryInfo info) {
        // When an ad is already loaded it is shown at once, with no dialog.
        if (RewardAdManager.getInstance().canShow()) {
            showRewardAd2(info);
        } else {
            // The null check keeps repeated calls from stacking a second dialog while the first is
            // still open.
            if (adLockDialog == null) {
                adLockDialog = UnlockDialog.showDialog(((BaseActivity) getContext()).getSupportFragmentManager(),
                        "adlock",
                        info.getListIcon(),
                        null,
                        0,
                        true,
                        new UnlockDialog.UnlockListener() {
                            @Override
                            public void onOkClick() {
                            }

                            @Override
                            public void onCloseClick() {
                                if (adLockDialog != null) {
                                    adLockDialog.dismiss();
                                    adLockDialog = null;
                                }
                            }
                        });
            }

            // An ad is requested even when a dialog was already open, so each call starts a new
            // load.
            RewardAdManager.getInstance().loadRewardAd(new RewardAdManager.RewardedAdLoadListener() {
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToLoad = " + adError.getMessage());

                    // On load failure the category is downloaded anyway
                    if (adLockDialog != null) {
                        adLockDialog.showNoAdState();
                    }

                    downloadCategory(info);
                }

                @Override
                public void onRewardedAdLoaded() {
                    DebugLog.logMessage("onRewardedAdLoaded ");
                    // A null dialog means the user closed it while the ad loaded, so the ad is not
                    // shown.
                    if (adLockDialog == null) {
                        return;
                    }

                    showRewardAd2(info);

                }
            });
        }
    }

    /**
     * The ad needs a BaseActivity to show in, so the fragment's context is cast to one.
     */
    private void showRewardAd2(StickerCategoryInfo category) {
        try {
            RewardAdManager.getInstance().showRewardAd((BaseActivity)getContext(), "", new RewardAdManager.RewardedAdActionListener() {
                @Override
                public void onRewardedAdClosed() {
                    DebugLog.logMessage("onRewardedAdClosed");
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    DebugLog.logMessage("onRewardedAdFailedToShow = " + adError.getMessage());
                }

                @Override
                public void onRewardedAdOpened() {
                    DebugLog.logMessage("onRewardedAdOpened");

                    // The unlock dialog is dismissed as soon as the ad opens, so it does not stay
                    // behind the ad.
                    if (adLockDialog != null) {
                        adLockDialog.dismiss();
                        adLockDialog = null;
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    DebugLog.logMessage("onUserEarnedReward = " + rewardItem.getType());

                    // The category is first recorded by its listId as unlocked, then its stickers
                    // are downloaded; closing the ad early gives no reward and so neither step.
                    if (category != null) {
                        AdUnlockManager.getInstance().addStickerResAdId(category.listId);
                        downloadCategory(category);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while starting the ad, such as from the cast of the context, is
            // printed and swallowed, so nothing is unlocked or downloaded on that path.
            e.printStackTrace();
        }
    }

}
