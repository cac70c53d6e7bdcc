/*
 * A list of material groups (stickers, posters or backgrounds, chosen by mode) sits under a paged
 * detail overlay that opens on the tapped group. Groups are first read from a bundled asset JSON
 * and then replaced by a remote config result. Both sources pass through loadGroups, which refills
 * the one shared groups list behind the RecyclerView adapter and the ViewPager adapter, so a list
 * position is also a page index. A group whose items are all unlocked goes to onItemClicked, which
 * either notifies a host MaterialSelectListener or opens a photo selector. The fragment adds
 * itself as a billing listener when its view is created and removes itself in onDetach.
 */
package com.velritia.collage.ui.main.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.android.billingclient.api.z_2;
import com.bumptech.glide.Glide;
import com.velritia.collage.App;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.ui.custom.GroupDetailItemView;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.ViewAnimations;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.collage.view.RoundImageView;
import com.velritia.vhs.glitch.R;
import com.purchase.billinglib.BillingManager;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.helpr.GroupInfoParser;
import vip.VipUtils;
import analytics.Analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Function;

public class FilterMaterialFragment extends PositionedFragment implements SwipeRefreshLayout.OnRefreshListener, BillingManager.BillingListener{

    /**
     * Mode 0 selects sticker parsing and unlock checks and mode 1 selects posters; any other value
     * parses pattern groups, shows the background count text and skips per-item unlock checks.
     */
    protected int mode = 0;         // 0 贴纸， 1 海报， 2 背景
    /**
     * Key passed to RemoteConfigLoader on every refreshFromBus call, both on view creation and on
     * pull-to-refresh.
     */
    protected String configKey = "home_sticker_config_glitch";
    // 资源列表
    private ArrayList<GroupBaseInfo<? extends BaseResInfo>> groups = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GroupAdapter groupAdapter;

    private ViewPager viewPager;
    /**
     * Both adapters count from the same groups list, so they always report the same size and page
     * N shows the group in row N.
     */
    private GroupPagerAdapter pagerAdapter;
    private FrameLayout btnLeft;
    private FrameLayout btnRight;

    private MaterialSelectListener listener;
    /**
     * Reacts to both arrow buttons by comparing view ids; left steps back one page and right steps
     * forward one, each clamped in switchPage.
     */
    private OnSingleClickListener pageButtonListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v.getId() == btnLeft.getId()) {
                switchPage(true);
            } else if(v.getId() == btnRight.getId()) {
                switchPage(false);
            }
        }
    };



    /**
     * selectedIndex is matched against groupId, not against list position. With ids [3, 7, 9] and
     * selectedIndex 7, listindex becomes 1. If no id matches, listindex stays 0 and the first
     * group's page opens. Nothing happens when selectedIndex is 0 or less or the list is empty.
     */
    private void scrollToSavedGroup() {
        try {

            if(selectedIndex > 0 && groups != null && groups.size() > 0) {
                int listindex = 0;

                for(int i = 0; i < groups.size(); ++i) {
                    if(groups.get(i).groupId == selectedIndex) {
                        listindex = i;
                        break;
                    }
                }

                DebugLog.logMessage( "listindex = " + listindex);
                recyclerView.scrollToPosition(listindex);
                LinearLayoutManager manager = (LinearLayoutManager) (recyclerView.getLayoutManager());
                // With an offset of 0 the matched row is aligned to the top of the list, not just
                // scrolled into view.
                manager.scrollToPositionWithOffset(listindex, 0);
                showPage(listindex);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the back press was used to close a visible pager, and true when there was
     * nothing to close.
     */
    private boolean handleBack() {
        if(viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            hidePager();
            return false;
        }

        return true;
    }

    private void refreshGroups() {
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Moves one page without animation and clamps at both ends. With 5 pages, going right from
     * page 4 stays on 4. The arrow visibility is then updated by the page change listener set in
     * initViews.
     */
    private void switchPage(boolean toLeft) {
        int curItem = viewPager.getCurrentItem();
        if(toLeft) {
            --curItem;
            if(curItem < 0) {
                curItem = 0;
            }

            viewPager.setCurrentItem(curItem, false);
        }
        else {
            ++curItem;
            if(curItem >= pagerAdapter.getCount()) {
                curItem = pagerAdapter.getCount() - 1;
            }

            viewPager.setCurrentItem(curItem, false);
        }
    }

    private void hidePager() {
        // INVISIBLE keeps the pager in the layout. Moving its left margin to the hidden margin
        // keeps it out of view until showPage sets the margin back to 0.
        viewPager.setVisibility(View.INVISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        params.leftMargin = DensityUtils.getHiddenMargin();
        viewPager.requestLayout();
        setButtonsVisible(false, false);
    }

    /**
     * A group needs a review only when it is flagged needReviewing and the pro status check fails;
     * a null group never does.
     */
    private boolean needsReview(GroupBaseInfo group) {
        if(group == null)
            return false;

        return group.needReviewing && !VipUtils.ProStatusChecker.isPro(App.getAppContext());
    }

    public static FilterMaterialFragment newInstance(int mode) {
        FilterMaterialFragment fragment = new FilterMaterialFragment();
        fragment.mode = mode;
        return fragment;
    }

    /**
     * An empty string or a null parse result keeps the current groups. Otherwise the list is
     * refilled in place, so both adapters keep their reference to it. This runs for the asset JSON
     * and again for the remote result, so the saved group may be scrolled to twice.
     */
    private void loadGroups(String json) {
        if(!TextUtils.isEmpty(json)) {
            List<GroupBaseInfo<? extends BaseResInfo>> newGroups = parseGroups(json);
            if(newGroups != null) {
                groups.clear();
                groups.addAll(newGroups);
                groupAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();

                scrollToSavedGroup();
            }
        }
    }

    /**
     * The requested page is set only when it exists. The arrows then follow the page the pager
     * actually shows: with 3 pages and index 2, left is visible and right is hidden.
     */
    private void showPage(int index) {
        ViewAnimations.fadeVisibility(viewPager, View.VISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        params.leftMargin = 0;
        viewPager.requestLayout();

        if(pagerAdapter.getCount() > index)
            viewPager.setCurrentItem(index, false);
        int curItem = viewPager.getCurrentItem();
        setButtonsVisible(curItem > 0, curItem < pagerAdapter.getCount() - 1);
    }

    private void setButtonsVisible(boolean left, boolean right) {
        btnLeft.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
        btnRight.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the first item of the first group with this id. An empty or null item list throws,
     * the exception is caught, and null is returned, as when no group matches.
     */
    protected @Nullable BaseResInfo findFirstItem(int groupId) {

        try {
            for(int i = 0; i < groups.size(); ++i) {
                if(groups.get(i).groupId == groupId)
                    return groups.get(i).items.get(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPurchaseComplete(boolean success, String targetSKU, String targetToken) {
        // Only a successful purchase whose SKU is "remove_ad", ignoring case, rebinds both
        // adapters so the lock labels and pages are worked out again.
        if(success && ("remove_ad".equalsIgnoreCase(targetSKU) ) ) {
            groupAdapter.notifyDataSetChanged();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This BillingListener callback does nothing in this fragment, like the three that follow.
     */
    @Override
    public void onProductsLoaded(boolean success, String error) {

    }

    @Override
    public void onPhotosSelected(boolean isFirstRun, ArrayList<String> newSelectedPhotos, String error) {

    }

    @Override
    public void onPurchasesUpdated(boolean success, List<z_2> purchases, String error) {
    }

    @Override
    public void onPurchaseCanceled(boolean isFirstRun, String targetSKU, String customId) {

    }

    /**
     * Stickers, posters (mode 1) and backgrounds (mode 2) each have their own parser.
     */
    protected List<GroupBaseInfo<? extends BaseResInfo>> parseGroups(String json) {
        // Mode 0 uses the sticker parser, mode 1 the photo-compose parser, and every other mode
        // the pattern parser.
        return  (mode == 0) ? GroupInfoParser.parseStickerGroups(json) : (mode == 1) ? GroupInfoParser.parsePhotoComposeGroups(json) : GroupInfoParser.parsePatternGroups(json);
    }

    protected String getCountFormat() {
        // The chosen string is used as a String.format pattern, with the group's item count as its
        // one argument.
        return  getString((mode == 2) ? R.string.bg_num : R.string.sticker_num);
    }

    /**
     * Errors while reading or parsing the asset are only printed, so view creation goes on and the
     * remote load can still fill the list.
     */
    protected void loadConfig() {
        try {
            String json = readConfigJson();
            if(!TextUtils.isEmpty(json)) {
                loadGroups(json);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String readConfigJson() {
        // The same asset file is read in every mode; subclasses can override this to read a
        // different source.
        return FileUtils.readAssetFile(getContext(), "json_home_sticker_config.json");
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh asks for the remote config again, and the spinner stops inside that
        // request's callback.
        refreshFromBus();
    }

    public interface MaterialSelectListener {
        /**
         * targetId is the resId of the group's first item, or 0 when the group has no first item.
         */
        void onMaterialChosen(int groupId, int targetId);
    }

    /**
     * This must run before loadConfig and refreshFromBus, because loadGroups notifies the adapters
     * created here. The refresh spinner starts on and stays on until the first remote result
     * arrives.
     */
    protected void initViews(View rootView) {
        btnLeft = (FrameLayout)rootView.findViewById(R.id.btn_left);
        btnRight = (FrameLayout) rootView.findViewById(R.id.btn_right);

        btnLeft.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.INVISIBLE);
        btnLeft.setOnClickListener(pageButtonListener);
        btnRight.setOnClickListener(pageButtonListener);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.mid_blue);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);

        recyclerView  = (RecyclerView) rootView.findViewById(R.id.filter_recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        groupAdapter = new GroupAdapter();
        recyclerView.setAdapter(groupAdapter);


        viewPager = (ViewPager) rootView.findViewById(R.id.filter_view_pager);
        pagerAdapter = new GroupPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Arrow buttons change only while the pager is shown, so page changes in the
                // hidden pager cannot bring the arrows back.
                if(viewPager.getVisibility() == View.VISIBLE)
                    setButtonsVisible(position > 0, position < pagerAdapter.getCount() - 1);
            }
        });

        // The pager starts hidden, so the group list is the first thing shown.
        hidePager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves listener null, and mode 0 selections
        // then open the single photo selector instead.
        if(context instanceof MaterialSelectListener)
            listener = (MaterialSelectListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_filter_material_fragment,
                container, false);

        // The order matters: the listener is registered, the views and adapters are created, the
        // bundled groups are shown, and then the remote config is requested, which may replace
        // them.
        registerPurchaseListener();
        initViews(view);
        loadConfig();
        refreshFromBus();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing listener stops selections from reaching the detached host. Removing the billing
        // listener is wrapped so a failure there cannot break detaching.
        listener = null;
        try {
            BillingManager.getInstance().removeListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void registerPurchaseListener() {
        BillingManager.getInstance().addListener(this);
    }

    /**
     * Mode 0 needs every item id known to StickerInfoManager and mode 1 needs every poster
     * unlocked in PosterManager. Other modes check no items, so any group with a non-null item
     * list counts as unlocked, even an empty one. A null group or null item list gives false.
     */
    protected boolean isAllUnlocked(@Nullable GroupBaseInfo<? extends BaseResInfo> info) {
        if(info != null && info.items != null) {
            Iterator<? extends BaseResInfo> iterator = info.items.iterator();

            while (iterator.hasNext()) {
                BaseResInfo next = iterator.next();
                if(mode == 0) {
                    if(!StickerInfoManager.getInstance().containsId(next.resId))
                        return false;
                }
                else if(mode == 1){
                    //海报的
                    if(!PosterManager.getInstance().isUnlocked(next.resId))
                        return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * A null item list counts as 0, so the count text can still be formatted.
     */
    protected  int countItems(@NonNull GroupBaseInfo<? extends BaseResInfo> info) {
        if(info.items != null)
            return info.items.size();

        return 0;
    }

    protected void refreshFromBus() {
        RemoteConfigLoader.getInstance().load(configKey,
                new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(final RemoteConfigLoader.ConfigResult result) throws Exception {

                        // The spinner is stopped whether the load succeeded or not; only a
                        // successful result replaces the groups.
                        refreshLayout.setRefreshing(false);

                        if(result.success) {
                            loadGroups(result.data);
                        }

                        return null;
                    }
                });
    }

    /**
     * In mode 0 a missing first item sends 0 as the target id. Mode 1 does nothing without a first
     * item, and other modes do nothing at all.
     */
    protected void onItemClicked(int groupId) {

        BaseResInfo firstItem = findFirstItem(groupId);
        if(mode == 0) {
            if(listener != null) {
                listener.onMaterialChosen(groupId, (firstItem != null) ? (firstItem.resId) : 0);
            }
            else {
                NewSinglePhotoSelectorActivity.startWithFunctionAndList(
                        getActivity(),
                        CustomTuSdkConfig.FUNCTION_DEFAULT,
                        (firstItem != null) ? (firstItem.resId) : 0, groupId);
            }
        }
        else if(mode == 1 && firstItem != null) {
            // 海报
            TPhotoComposeInfo tPhotoComposeInfo = PosterManager.getInstance().getComposeInfo(firstItem.resId);
            // The compose info looked up by the first item's resId supplies the image count and
            // resource id for the poster photo selector.
            NewPhotoSelectorActivity.startFromPosterWithRes(getActivity(), tPhotoComposeInfo.imageCount, tPhotoComposeInfo.resId);
        }
    }

    /**
     * A group needs an ad unlock only when it is VIP, the user is not a VIP user, and its group id
     * has not been ad-unlocked for the current mode's kind. Any other mode never needs one.
     */
    protected boolean needsUnlockAd(GroupBaseInfo group) {
        if(group == null)
            return false;
        else if(mode == 0)
            return group.isVip && !VipUtils.isVipUser(getContext()) && !AdUnlockManager.getInstance().isStickerResUnlocked(group.groupId);
        else if(mode == 1)
            return group.isVip && !VipUtils.isVipUser(getContext()) && !AdUnlockManager.getInstance().isPosterResUnlocked(group.groupId);

        return false;
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView image;
        private FrameLayout downloadButton;
        private ImageView newFlag;
        private TextView nameView;
        private TextView downloadText;
        private TextView countView;

        private GroupViewHolder(View itemView) {
            super(itemView);
            image = (RoundImageView)itemView.findViewById(R.id.iv_main_view);
            // Gives the group thumbnail rounded corners with a radius of 5 dp.
            image.setCornerRadiusDP(5);
            downloadButton = (FrameLayout) itemView.findViewById(R.id.btn_download);
            newFlag = (ImageView) itemView.findViewById(R.id.iv_new_flag);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            downloadText = (TextView) itemView.findViewById(R.id.tv_download);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull final GroupViewHolder holder, int position) {

            final GroupBaseInfo group = groups.get(position);
            if(group != null) {
                final boolean allUnlocked = isAllUnlocked(group);

                // The label is picked in this order: use, then unlock by ad, then rate to unlock,
                // then download. A locked VIP group that is also needReviewing therefore shows the
                // unlock-ad label.
                final int textResId = allUnlocked ? R.string.use : (needsUnlockAd(group) ? R.string.unlock_ad :
                        (needsReview(group)) ? R.string.rate_to_unlock : R.string.download);

                holder.downloadText.setText(textResId);
                Drawable drawable = getResources().getDrawable(R.mipmap.gr_ad_video_w);
                // setCompoundDrawables draws a drawable at the bounds it already has, so a 16 dp
                // square is set here first.
                drawable.setBounds(0, 0, DensityUtils.dpToPx(16.0f), DensityUtils.dpToPx(16.0f));
                // The video icon appears exactly when the label is the unlock-ad one.
                holder.downloadText.setCompoundDrawables(!allUnlocked && needsUnlockAd(group) ?
                        drawable : null, null, null , null );

                holder.downloadButton.setBackgroundResource(allUnlocked ? R.drawable.gr_filter_download_bg :
                        R.drawable.bg_round_rect_gradient);
                holder.nameView.setText(group.groupName);
                holder.countView.setText(String.format(getCountFormat(), countItems(group)));
                // Glide is given the application context, so the image load is not tied to this
                // fragment's lifecycle.
                Glide.with(App.getInstance().getApplicationContext()).load(group.groupIcon).into(holder.image);

                // The adapter position is read at click time, so a list refilled after binding
                // still opens the right page.
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // 显示大图 选择
                        showPage(holder.getAdapterPosition());
                    }
                });

                holder.downloadButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // allUnlocked holds the value from bind time; it changes only when the row
                        // is bound again, for example after a download or purchase rebinds the
                        // list.
                        if(allUnlocked) {
                            // 使用
                            onItemClicked(group.groupId);
                        }
                        else {
                            // 下载 也显示大图
                            showPage(holder.getAdapterPosition());
                        }
                    }
                });
            }
            else {
                // A null entry clears any pending Glide load and the old bitmap, so a reused row
                // does not show another group's icon.
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageBitmap(null);
            }
        }

        @Override
        public @NonNull GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is inflated from the same layout; viewType is not used because all rows
            // look the same.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_group_material_land, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if(groups != null) {
                return groups.size();
            }

            return 0;
        }


    }

    /**
     * Pages are built on demand from the shared groups list, one detail view for each group.
     */
    private class GroupPagerAdapter extends  PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if(object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            if(groups != null) {
                return groups.size();
            }

            return 0;
        }

        @Override
        public int getItemPosition(@NotNull Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
            // so replaced or relabeled groups show at once.
            return POSITION_NONE;
        }

        @Override
        public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Every page gets a fresh detail view set to the fragment's mode, so it reads its
            // group the same way the list does.
            GroupDetailItemView itemView = new GroupDetailItemView(container.getContext());
            itemView.setInfoMode(mode);
            itemView.setGroupInfo(groups.get(position));
            itemView.setListener(new GroupDetailItemView.DetailListener() {
                @Override
                public void onCloseClicked() {
                    hidePager();
                }

                @Override
                public void onUseGroup(int groupId) {
                    onItemClicked(groupId);
                }

                @Override
                public void onDownloadStateChanged(boolean isSuccess, int id) {
                    DebugLog.logMessage("onGroupDownloadComplete succeed = " + isSuccess + " id = " + id);
                    // A successful download rebinds only the list so its labels update. A failed
                    // one shows a toast, but only while the fragment is attached and has a
                    // context.
                    if(isSuccess) {
                        refreshGroups();
                    }
                    else if(isAdded()) {
                        Toast.makeText(getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onGroupActionClicked(int groupId, boolean downloaded) {

                }

                @Override
                public void onProClicked() {
                    try {
                        Analytics.logEvent("Buy_Event", "in", "GroupDetailView");
                        // The purchase result comes back through onPurchaseComplete, which
                        // refreshes both adapters when "remove_ad" succeeds.
                        BillingManager.getInstance().purchase(getActivity(), "remove_ad");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the view itself, as returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }


    }
}
