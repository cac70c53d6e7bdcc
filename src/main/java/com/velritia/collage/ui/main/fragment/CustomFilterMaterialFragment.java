/*
 * Lists filter packs in a vertical list and shows one pack's detail in a pager over it, both fed
 * from the same packs list. The bundled config is parsed at once, then the remote config replaces
 * it when it loads, on open and on each pull to refresh. A pack whose group FilterManager already
 * holds gets a use button that opens the photo picker for that group; other packs open their
 * detail page, whose download result refreshes the list labels.
 */
package com.velritia.collage.ui.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.purchase.billinglib.BillingManager;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterParser;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.view.RoundImageView;
import com.velritia.vhs.glitch.R;

import org.json.JSONObject;

import java.util.ArrayList;

import analytics.Analytics;

/**
 * The filters tab of the library: the filter store's packs (bundled json_filters_config.json, then
 * remote config). A row opens its page to download; "Use" opens the photo picker, as the sticker
 * tab does. selectedIndex opens the page of that group id.
 */
public class CustomFilterMaterialFragment extends PositionedFragment {
    /**
     * Shared by both adapters; parse replaces its contents in place.
     */
    private final ArrayList<FilterPack> packs = new ArrayList<>();
    private RecyclerView listView;
    private ViewPager pager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.custom_filter_material_fragment, container, false);
        // The layout's side arrows are not used on this tab.
        root.findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
        SwipeRefreshLayout refreshLayout = root.findViewById(R.id.refresh_layout);
        listView = root.findViewById(R.id.filter_recycle_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new PackAdapter());
        pager = root.findViewById(R.id.filter_view_pager);
        pager.setAdapter(new PagePagerAdapter());
        // The pager stays hidden until a pack is opened.
        pager.setVisibility(View.INVISIBLE);
        // The bundled list shows before the remote request answers.
        parse(FileUtils.readAssetFile(getContext(), "json_filters_config.json"));
        refreshLayout.setOnRefreshListener(() -> requestPacks(refreshLayout));
        requestPacks(refreshLayout);
        return root;
    }

    private void requestPacks(SwipeRefreshLayout refreshLayout) {
        RemoteConfigLoader.getInstance().loadConfig("json_filters_config_glitch", result -> {
            // Stops the spinner whether or not the request succeeded; a failed request keeps the
            // current packs.
            refreshLayout.setRefreshing(false);
            if (result.success) {
                parse(result.content);
            }
            return null;
        });
    }

    private void parse(String json) {
        ArrayList<FilterPack> parsed = null;
        try {
            // Empty JSON, invalid JSON or a null result from the parser leave the current packs
            // unchanged.
            parsed = TextUtils.isEmpty(json) ? null : FilterParser.parse(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parsed != null) {
            packs.clear();
            packs.addAll(parsed);
            // Both views are told, since both read packs by position.
            listView.getAdapter().notifyDataSetChanged();
            pager.getAdapter().notifyDataSetChanged();
            for (int i = 0; i < packs.size(); i++) {
                // selectedIndex is matched against pack ids, not positions, and 0 or less opens
                // nothing. This runs for both the bundled and the remote parse, so the page can be
                // shown again when the remote list arrives; if several packs matched, the last
                // one's page stays shown.
                if (selectedIndex > 0 && packs.get(i).id == selectedIndex) {
                    showPage(i);
                }
            }
        }
    }

    private void showPage(int position) {
        pager.setVisibility(View.VISIBLE);
        // Jumps without animation.
        pager.setCurrentItem(position, false);
    }

    private void use(int groupId) {
        NewSinglePhotoSelectorActivity.startWithFunctionAndList(getActivity(), CustomTuSdkConfig.FUNCTION_DEFAULT, 0, groupId);
    }

    private class PackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_material_land, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FilterPack pack = packs.get(position);
            // Read at bind time; the rebind after a download result picks up the new state.
            boolean downloaded = FilterManager.getInstance().hasGroup(pack.id);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.tv_name)).setText(pack.title);
            ((TextView) row.findViewById(R.id.tv_count)).setText(getString(R.string.filters_num, pack.filters.size()));
            ((TextView) row.findViewById(R.id.tv_download)).setText(downloaded ? R.string.use : R.string.download);
            ((RoundImageView) row.findViewById(R.id.iv_main_view)).setCornerRadiusDP(5);
            Glide.with(row).load(pack.bannerUrl).into((RoundImageView) row.findViewById(R.id.iv_main_view));
            // A row tap always opens the detail page, even for a pack already downloaded.
            row.setOnClickListener(v -> showPage(position));
            row.findViewById(R.id.btn_download).setOnClickListener(v -> {
                if (downloaded) {
                    use(pack.id);
                } else {
                    showPage(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }
    }

    private class PagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes the pager drop and rebuild every page on notifyDataSetChanged, so pages match
            // the new packs after a parse.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FilterDetailItemView page = new FilterDetailItemView(container.getContext());
            page.setGroupInfo(packs.get(position));
            page.setListener(new FilterDetailItemView.DetailListener() {
                @Override
                public void onProClick() {
                    try {
                        Analytics.logEvent("Buy_Event", "in", "FilterDetail");
                        // Starts buying "remove_ad"; any exception is printed instead of ending
                        // the fragment.
                        BillingManager.getInstance().purchase(getActivity(), "remove_ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFilterClick(int groupId, boolean installed) {
                }

                @Override
                public void onCloseClick() {
                    // Only hides the pager; the page stays in place for the next showPage.
                    pager.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onDownloadResult(boolean success, int groupId) {
                    // Rebinds the list after success or failure, so each row's label reads
                    // FilterManager again.
                    listView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onFilterUse(int groupId) {
                    use(groupId);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Counterpart of addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}
