/*
 * Hosts the poster library as two pager tabs: the template feed and a second poster fragment.
 * onCreate builds the fragment list before wiring views, because the pager adapter and the tab
 * listener both read it by position. Selecting a tab calls that fragment's onReset and logs which
 * tab was entered. A native banner loads only when remote ad config allows it.
 */
package com.velritia.collage.ui.poster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import analytics.Analytics;

import com.google.android.material.tabs.TabLayout;
import com.litetools.ad.view.NativeView;
import com.velritia.collage.helpr.AdRemoteConfig;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.main.fragment.PositionedFragment;
import com.velritia.collage.view.SafeViewPager;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

public class PosterMaterialActivity extends BaseActivity {
    private final static String TAG = "PosterMaterialActivity";
    private SafeViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Order is fixed at index 0 for the feed and 1 for the second fragment; page titles and
     * analytics labels rely on these indices.
     */
    private ArrayList<PositionedFragment> fragments;
    private NativeView bannerAdView;

    private void loadBannerAd() {
        bannerAdView = findViewById(R.id.banner_native_view);
        // The banner is gated by the interstitial flag. It becomes visible only when the first ad
        // shows, through onFirstShowAd.
        if (AdRemoteConfig.getInstance().shouldShowInterstitial()) {

            // With an empty configured id, setAdId is skipped and the view fetches without a
            // configured id.
            if (!TextUtils.isEmpty(AdRemoteConfig.getInstance().bannerAdId)) {
                bannerAdView.setAdId("photopickbanner", AdRemoteConfig.getInstance().bannerAdId);
            }
            bannerAdView.fetchAd();
            bannerAdView.setCallback(new NativeView.CallbackAdapter() {
                @Override
                public void onClickedAd() {
                    Analytics.logEvent("BannerADClicked", "in", "PosterLibrary");
                }

                @Override
                public void onFirstShowAd() {
                    Analytics.logEvent("BannerADShow", "in", "PosterLibrary");
                    if (bannerAdView != null) {
                        bannerAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void setupExtra() {

    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
        setupTabs();
        setupExtra();
        loadBannerAd();
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.lib_view_page);
        viewPager.setAdapter(new PosterPagerAdapter(getSupportFragmentManager()));
        // The tab layout takes its tabs and titles from the pager adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Rebinds the newly selected fragment's content; a position beyond the list is
                    // caught and printed.
                    fragments.get(tab.getPosition()).onReset();
                    // Example: position 0 logs "PosterFlow"; any other position logs "ImageCount".
                    Analytics.logEvent("EnterPosterLib", "position", tab.getPosition() == 0 ? "PosterFlow" : "ImageCount");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is added after the first tab is already selected, so this line logs that
        // initial entry.
        Analytics.logEvent("EnterPosterLib", "position", "PosterFlow");
    }


    private void onBackClick(View view) {
        finish();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new PosterFlowFragment());
        fragments.add(new PosterMaterialFragment());
    }

    public static void start(Activity activity) {
        activity.startActivity(
                new Intent(activity, PosterMaterialActivity.class));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_material);
        // Must precede initViews, because setupTabs builds the pager adapter that reads fragments.
        initFragments();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class PosterPagerAdapter extends FragmentPagerAdapter {

        public PosterPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            if (fragments != null) {
                return fragments.size();
            }
            return 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the recommend title; any other position gets the poster title.
            return position == 0 ? getString(R.string.recommend) : getString(R.string.main_poster);
        }
    }
}
