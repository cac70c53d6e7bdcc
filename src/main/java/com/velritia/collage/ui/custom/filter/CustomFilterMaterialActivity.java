/*
 * Lists filter packs and lets the user open a pack's detail page or pick a downloaded pack,
 * returning its id to the caller. On creation it reads the launch flag and builds the list and
 * pager. It then fills them from the bundled config asset and asks a remote config loader for a
 * newer list, which replaces the first one when it arrives. The vertical list and the ViewPager
 * share one pack list, so each change to it is followed by notifying both adapters. Choosing a
 * pack finishes with RESULT_OK and a GroupId extra, and back first closes an open detail pager.
 */
package com.velritia.collage.ui.custom.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.collage.App;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.filter.FilterParser;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.RoundImageView;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

import org.json.JSONObject;

import vip.VipUtils;
import io.reactivex.functions.Function;

public class CustomFilterMaterialActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "CustomFilterMaterialFragment";


    private FrameLayout btnBack;
    private FrameLayout btnLeft, btnRight;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView filterRecyclerView;
    private GroupAdapter filterAdapter;

    private FilterPagerAdapter pagerAdapter;
    private ViewPager viewPager;


    private boolean comeFromFilter = false;


    private ArrayList<FilterPack> filterGroups = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_filter_material_activity);

        // Must run before any config is parsed, because parseFilters drops some packs when
        // comeFromFilter is set.
        readIntentExtras();

        // Views must exist before loading, since parseFilters notifies both adapters through these
        // fields.
        initViews();

        // The bundled asset gives a list right away while the remote request below is pending. If
        // that request succeeds, its result replaces this list.
        loadFiltersConfig();

        requestFilters();
    }


    private void initViews() {

        btnBack = findViewById(R.id.btn_back);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);

        btnLeft.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.INVISIBLE);
        // clickListener is a field initializer, so it is already set when onCreate runs, even
        // though it is declared lower down.
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.mid_blue);
        // The spinner stays on until the remote request's callback turns it off, whether or not
        // that request succeeded.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);

        filterRecyclerView = findViewById(R.id.filter_recycle_view);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final int spacing = DensityUtils.dp2px(3);
        filterRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 3dp under every row, the last one included.
                outRect.bottom = spacing;
            }
        });
        filterAdapter = new GroupAdapter();
        filterRecyclerView.setAdapter(filterAdapter);

        viewPager = findViewById(R.id.filter_view_pager);
        pagerAdapter = new FilterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // While the pager is hidden the arrows stay off, even if the current page changes
                // behind it.
                if (viewPager.getVisibility() == View.VISIBLE) {
                    updateArrowButtons(position > 0, position < pagerAdapter.getCount() - 1);
                }
            }
        });
        // The pager starts hidden with both arrows off. A row tap opens it through showPage.
        hideViewPager();
    }

    // data

    private void loadFiltersConfig() {
        String jsonString = "";
        try {
            // Any read or parse failure is only printed. The list then stays empty until the
            // remote config arrives.
            jsonString = FileUtils.readAssetFile(this, "json_filters_config.json");
            if (!TextUtils.isEmpty(jsonString)) {
                parseFilters(jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("ComeFrom")) {
                comeFromFilter = intent.getBooleanExtra("ComeFrom", false);
            }
        }
    }

    /**
     * Turns a JSON config into the pack list. Blank text, invalid JSON or a null parse result
     * leave the current list unchanged. When launched with the ComeFrom flag set, packs with ids
     * 110 and 109 are left out. The new list is built first and then copied into the existing
     * field, because both adapters read that same list object.
     */
    private void parseFilters(String content) {
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                ArrayList<FilterPack> groups = FilterParser.parse(jsonObject);
                ArrayList<FilterPack> filterGroups = new ArrayList<>();
                if (groups != null) {
                    if (comeFromFilter) {
                        for (int i = 0; i < groups.size(); i++) {
                            int id = groups.get(i).id;
                            if (110 != id && 109 != id) {
                                filterGroups.add(groups.get(i));
                            }
                        }
                    } else {
                        filterGroups.addAll(groups);
                    }
                    this.filterGroups.clear();
                    this.filterGroups.addAll(filterGroups);
                    filterAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void requestFilters() {

        // The key names the remote config to load. Its callback both stops the refresh spinner
        // and, on success, applies the content.
        RemoteConfigLoader.getInstance().loadConfig("json_filters_config_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                refreshLayout.setRefreshing(false);
                if (result.success) {
                    parseFilters(result.content);
                }
                return null;
            }
        });
    }

    // action

    private void showPage(int position) {
        // A position out of range leaves the pager on its current page, and the arrows follow the
        // page actually shown. For example, with 3 packs and position 0 the left arrow is hidden
        // and the right one shown.
        viewPager.setVisibility(View.VISIBLE);
        if (pagerAdapter.getCount() > position) {
            viewPager.setCurrentItem(position, false);
        }
        int current = viewPager.getCurrentItem();
        updateArrowButtons(current > 0, current < pagerAdapter.getCount() - 1);
    }


    private void hideViewPager() {
        viewPager.setVisibility(View.INVISIBLE);
        updateArrowButtons(false, false);
    }


    private void switchPage(boolean prev) {
        // Moves one page and clamps to the ends. With 3 pages, next from index 2 gives 3, which is
        // clamped back to 2, so nothing changes. When the page really changes, onPageSelected
        // updates the arrows.
        int index = viewPager.getCurrentItem();
        if (prev) {
            if (--index < 0) {
                index = 0;
            }
            viewPager.setCurrentItem(index, false);
        } else {
            if (++index >= pagerAdapter.getCount()) {
                index = pagerAdapter.getCount() - 1;
            }
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * 左右按钮
     */
    private void updateArrowButtons(boolean hasPrev, boolean hasNext) {
        btnLeft.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
        btnRight.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
    }

    private void closeActivity() {
        finish();
    }


    private void refreshFilterList() {
        filterAdapter.notifyDataSetChanged();
    }

    // start

    public static void start(Activity context) {
        Intent intent = new Intent(context, CustomFilterMaterialActivity.class);
        // Both launchers use request code 1003, so the caller sees the same code either way. This
        // one sends no ComeFrom extra, so every pack is listed.
        context.startActivityForResult(intent, 1003);
    }

    public static void startWithComeFrom(Activity context, boolean comeFromFilter) {
        Intent intent = new Intent(context, CustomFilterMaterialActivity.class);
        intent.putExtra("ComeFrom", comeFromFilter);
        context.startActivityForResult(intent, 1003);
    }


    // result
    private void finishWithGroupId(int id) {
        Intent intent = new Intent();
        // The caller reads the chosen pack id from the GroupId extra.
        intent.putExtra("GroupId", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    // callback

    @Override
    public void onBackPressed() {
        // Back closes an open detail pager first, and only a second back leaves the screen.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            hideViewPager();
            return;
        }
        super.onBackPressed();
    }

    // listener
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Views are told apart by id, and any other view is ignored.
            if (v.getId() == btnBack.getId()) {
                closeActivity();
            } else if (v.getId() == btnLeft.getId()) {
                switchPage(true);
            } else if (v.getId() == btnRight.getId()) {
                switchPage(false);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh only asks the remote loader again; the bundled asset is not reread.
        requestFilters();
    }


    private class GroupViewHolder extends RecyclerView.ViewHolder {

        // Widget references
        private TextView nameText;
        private TextView countText;
        private TextView downloadText;
        private RoundImageView thumbView;

        private FrameLayout downloadButton;
        private ImageView rateFlagView;
        private ImageView newFlagView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_main_view);
            thumbView.setCornerRadiusDP(5);
            downloadButton = itemView.findViewById(R.id.btn_download);
            rateFlagView = itemView.findViewById(R.id.iv_rate_flag);
            newFlagView = itemView.findViewById(R.id.iv_new_flag);
            nameText = itemView.findViewById(R.id.tv_name);
            downloadText = itemView.findViewById(R.id.tv_download);
            countText = itemView.findViewById(R.id.tv_count);
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_material_land, parent, false);
            return new CustomFilterMaterialActivity.GroupViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return null != filterGroups ? filterGroups.size() : 0;
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, final int position) {
            final FilterPack group = filterGroups.get(position);


            if (null != group) {
                // The downloaded state comes from FilterManager on every bind. A
                // notifyDataSetChanged after a download therefore updates the labels and buttons.
                boolean isDownloaded = FilterManager.getInstance().hasGroup(group.id);


                holder.newFlagView.setVisibility(isDownloaded ? View.INVISIBLE : View.VISIBLE);
                holder.downloadText.setTextColor(getResources().getColor(isDownloaded ? R.color.black_22 : R.color.white));
                // Label choice: a downloaded pack shows use. Otherwise a new pack shows
                // rate_to_unlock for users without pro status, and any other pack shows download.
                holder.downloadText.setText(isDownloaded ? R.string.use : (group.isNew && !VipUtils.ProStatusChecker.isProUser(CustomFilterMaterialActivity.this) ?
                        R.string.rate_to_unlock : R.string.download));

                holder.downloadButton.setBackgroundResource(isDownloaded ? R.drawable.filter_use_bg : R.drawable.gr_filter_download_bg);


                holder.nameText.setText(group.title);
                // filters_num is a format string filled with the number of filters in the pack.
                holder.countText.setText(String.format(getString(R.string.filters_num), group.filters.size()));


                // Clears the previous image first, so a recycled row does not show another pack's
                // banner while Glide loads. The placeholder is plain white.
                holder.thumbView.setImageBitmap(null);

                Glide.with(App.getInstance().getApplicationContext()).load(group.bannerUrl).apply(RequestOptions.placeholderOf(new ColorDrawable(Color.parseColor("#ffffff")))).into(holder.thumbView);

                // action
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // position is captured at bind time and opens the matching page, since the
                        // pager uses the same list order.
                        showPage(position);
                    }
                });

                // setOnClickListener makes the button clickable, so the setClickable call below
                // has to come after it to turn a not-downloaded row's button back off.
                if (isDownloaded) {
                    holder.downloadButton.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            finishWithGroupId(group.id);
                        }
                    });
                }
                // A row that is not downloaded passes the tap on to the row, also when recycled.
                holder.downloadButton.setClickable(isDownloaded);
            } else {
                holder.thumbView.setImageBitmap(null);
            }
        }
    }

    // 详细内界面适配器

    private class FilterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return null != filterGroups ? filterGroups.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a replaced pack list is shown in full.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // A fresh detail view is built for each page. The view itself is the page key, which
            // matches the identity test in isViewFromObject.
            FilterDetailItemView itemView = new FilterDetailItemView(container.getContext());
            itemView.setGroupInfo(filterGroups.get(position));
            itemView.setListener(new FilterDetailItemView.DetailListener() {
                @Override
                public void onProClick() {

                }

                @Override
                public void onFilterClick(int position, boolean isProFilter) {

                }

                @Override
                public void onCloseClick() {
                    hideViewPager();
                }

                @Override
                public void onDownloadResult(boolean success, int groupPosition) {
                    // A successful download re-binds the list so that pack's row switches to its
                    // use state. A failure only shows a toast.
                    if (success) {
                        refreshFilterList();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFilterUse(int id) {
                    // The id given by the detail view is returned as the GroupId result.
                    finishWithGroupId(id);
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
}
