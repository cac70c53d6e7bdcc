/*
 * Shows a four-tab pager of resource fragments (sticker/filter materials, custom filters,
 * patterns, fonts) with a native banner ad. onCreate must run initData before initViews, because
 * the pager adapter reads the fragment and title lists that initData fills. Optional launch extras
 * name a tab type and a resource id. initData passes the id to the matching fragment, and the
 * first onResume switches the pager to that tab once, then clears the request.
 */
package com.velritia.collage.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.main.fragment.CustomFilterMaterialFragment;
import com.velritia.collage.ui.main.fragment.FilterMaterialFragment;
import com.velritia.collage.ui.main.fragment.FontLibFragment;
import com.velritia.collage.ui.main.fragment.PatternMaterialFragment;
import com.velritia.collage.ui.main.fragment.PositionedFragment;
import com.velritia.vhs.glitch.R;

import analytics.Analytics;

import java.util.ArrayList;

/**
 * 资源浏览主Activity
 */
public class MainLibraryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainLibraryActivity";

    /**
     * Extra keys written by startWithTypeAndRid and read back in initData; both carry ints.
     */
    public static final String EXTRA_OPEN_TYPE = "LIB_OPEN_TYPE";
    public static final String EXTRA_OPEN_RID = "LIB_OPEN_RID";

    // 启动参数
    private int openType = -1;
    /**
     * -1 means no request. openType counts tabs from 1, so type 2 maps to pager index 1. onResume
     * resets openType to -1 once it has jumped.
     */
    private int openRid = -1;

    private FrameLayout backButton;

    /**
     * viewpager展示各tab下的资源列表
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Parallel to titles: index i gives tab i's fragment and its page title. The adapter takes its
     * count from this list, so titles must hold at least as many entries.
     */
    private ArrayList<PositionedFragment> fragments;
    private ArrayList<String> titles;

    private LibraryPagerAdapter pagerAdapter;

    private NativeView bannerView;


    /**
     * 加载banner广告
     */
    private void loadBannerAd() {
        // The ad is configured and fetched only when the remote config allows it. The banner is
        // made visible only from the first-show callback, so a failed fetch never shows it.
        bannerView = findViewById(R.id.banner_native_view);
        if(AdRemoteConfig.getInstance().shouldShowInterstitial()) {
            // 配置广告ID
            if(!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            // 拉取广告
            bannerView.fetchAd();
            // 设置广告的回调
            bannerView.setCallback(new NativeView.CallbackAdapter() {

                @Override
                public void onFirstShowAd() {
                    Analytics.logEventParam("BannerADShow", "in", "MainLibrary");
                    // Guards the callback, which may arrive after the view reference has changed.
                    if(bannerView != null)
                        bannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onClickedAd() {
                    Analytics.logEventParam("BannerADClicked", "in", "MainLibrary");
                }
            });
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        tabLayout = findViewById(R.id.tl_tab);
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the current one alive. From tab 0, tabs 1 and 2
        // stay attached and only tab 3 may have its view destroyed.
        viewPager.setOffscreenPageLimit(2);
        // Forwards page swipes to the tab strip so its selected tab follows the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The adapter serves the fragment instances already built in initData, so initData must
        // have run first.
        pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Builds the tabs from the adapter's count and page titles, which come from the titles
        // list.
        tabLayout.setupWithViewPager(viewPager);

        backButton.setOnClickListener(this);

        loadBannerAd();
    }

    private void initData() {

        fragments = new ArrayList<>();
        // The order here is the tab order, and the titles below must be added in the same order.
        fragments.add(FilterMaterialFragment.newInstance(0));
        fragments.add(new CustomFilterMaterialFragment());
        fragments.add(new PatternMaterialFragment());
        fragments.add(new FontLibFragment());

        titles = new ArrayList<>();
        titles.add(getString(R.string.lsq_edit_entry_sticker));
        titles.add(getString(R.string.lsq_edit_entry_filter));
        titles.add(getString(R.string.lib_bg));
        titles.add(getString(R.string.lib_font));


        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra(EXTRA_OPEN_TYPE)) {
                openType = intent.getIntExtra(EXTRA_OPEN_TYPE, -1);
            }
            if(intent.hasExtra(EXTRA_OPEN_RID)) {
                openRid = intent.getIntExtra(EXTRA_OPEN_RID, -1);
            }

            // Only types 1 to 3 preselect a resource. Example: openType 2 with openRid 7 calls
            // setSelectedIndex(7) on the CustomFilterMaterialFragment at index 1. If the rid extra
            // is missing, -1 is passed.
            if(openType > 0 && openType <= 3) {
                fragments.get(openType - 1).setSelectedIndex(openRid);
            }
        }

    }


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MainLibraryActivity.class));
    }

    /**
     * Opens the library on tab type (counted from 1) with resource rid preselected; onResume only
     * jumps when both are above 0.
     */
    public static void startWithTypeAndRid(Activity activity, int type, int rid) {
        Intent intent = new Intent(activity, MainLibraryActivity.class);
        intent.putExtra(EXTRA_OPEN_TYPE, type);
        intent.putExtra(EXTRA_OPEN_RID, rid);
        activity.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == backButton.getId()) {
            // 返回
            finish();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_library);

        // Must come first, because initViews hands the lists to the pager adapter.
        initData();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //跳转动作
        if(openType > 0 && openRid > 0) {
            // false switches without the scroll animation. Clearing openType keeps later resumes
            // from forcing this tab again.
            viewPager.setCurrentItem(openType - 1, false);
            openType = -1;
        }

    }

    /**
     * 资源页viewpager适配器
     */
    private class LibraryPagerAdapter extends FragmentPagerAdapter {

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for this position rather than creating a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
