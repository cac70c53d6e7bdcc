/*
 * Provides a horizontal scroll strip of photo thumbnails whose single child is a horizontal
 * LinearLayout. addPhotoItem inflates an item, makes its image and delete button remove it, and
 * queues a 62 dp thumbnail load on a shared background thread. On the main thread it then sets the
 * image, notifies the callback and appends the item with a tag equal to its position. Removal
 * reports that tag to the callback and renumbers the remaining items. Removal happens only after
 * setCallback has supplied a callback.
 */
package com.velritia.photoselector.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velritia.photoselector.ResourceIds;
import com.velritia.photoselector.uicomp.ImageSource;
import com.velritia.photoselector.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 横向ScrollView组件类，可添加photo图片选择项
 */
public class PhotoSelectScrollView extends HorizontalScrollView {
    private static final String TAG = "PhotoSelectScrollView";

    // 上下文信息
    private WeakReference<Context> contextRef;
    // 线性布局（填充容器）
    private LinearLayout contentLayout;
    // 回调实例
    private Callback callback;
    // One loader thread, so items are added in the order they were asked for.
    private static final Executor LOADER = Executors.newSingleThreadExecutor();

    /**
     * 通过代码构造时的构造函数，传入context
     *
     * @param context 上下文信息
     */
    public PhotoSelectScrollView(Context context) {
        super(context);
        this.contextRef = new WeakReference<>(context);
        initLayout();
    }

    /**
     * 通过xml构造时的构造函数，传入context,attributeSet
     *
     * @param context 上下文信息
     * @param attrs   属性set
     */
    public PhotoSelectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contextRef = new WeakReference<>(context);
        initLayout();
    }

    /**
     * 初始化contentLayout
     */
    private final void initLayout() {
        // Both constructors build this layout, and every item goes into it, because a
        // HorizontalScrollView holds only one direct child.
        contentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 将线性布局添加到主布局中
        addView(contentLayout);
    }

    /**
     * 传入一张图片，重构成缩略图并动态添加到contentlayout
     *
     * @param imageSource 图片来源
     */
    public void addPhotoItem(final ImageSource imageSource) {

        try {
            // 根据Layout加载view实例化对象
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a null root means the item's root layout attributes from XML are not
            // applied when it is later added.
            final View itemView = inflater.inflate(ResourceIds.Layout.photo_select_item, null);
            final ImageButton photoView = (ImageButton) itemView.findViewById(ResourceIds.ViewId.photo_image);
            final View deleteButton = (ImageButton) itemView.findViewById(ResourceIds.ViewId.delete_button);
            // 加载并且设置代理
            photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback) {
                        // The tag passed out is the item's current position. After removal, the
                        // remaining children are renumbered 0 to n-1 so tags stay equal to
                        // positions. For example, removing tag 1 of three items leaves the former
                        // tag 2 as tag 1.
                        callback.onItemRemoved(itemView.getTag());
                        contentLayout.removeView(itemView);
                        // 更改tag
                        for (int i = 0; i < contentLayout.getChildCount(); i++) {
                            View childView = contentLayout.getChildAt(i);
                            childView.setTag(new Integer(i));
                        }
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same removal as tapping the photo, so either control deletes the item.
                    if (null != callback) {
                        callback.onItemRemoved(itemView.getTag());
                        contentLayout.removeView(itemView);
                        // 更改tag
                        for (int i = 0; i < contentLayout.getChildCount(); i++) {
                            View childView = contentLayout.getChildAt(i);
                            childView.setTag(new Integer(i));
                        }
                    }
                }
            });
            // 创建新线程处理耗时图片缩放
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    // The thumbnail is loaded on the loader thread with width and height both 62
                    // dp converted to pixels, which keeps slow decoding off the UI thread.
                    final Bitmap bitmap = imageSource.loadThumbnail(getContext(),
                            ScreenUtils.dipToPx(getContext(), 62.0F),
                            ScreenUtils.dipToPx(getContext(),
                                    62.0F));
                    // 额外添加主线程消息机制更新view
                    Handler mainThreadHandler = new Handler(getContext().getMainLooper());
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the load returns null, the item is still added without an image
                            // and the callback is still notified.
                            if (null != bitmap) {
                                photoView.setImageBitmap(bitmap);
                            }
                            if (null != callback) {
                                callback.onImageLoaded();
                            }
                            // Items appear in call order; the index is set as the item is added.
                            // 设置index
                            itemView.setTag(new Integer(contentLayout.getChildCount()));
                            contentLayout.addView(itemView);
                        }
                    });
                }
            });
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage()).append("Exception");
        }
    }

    /**
     * 设置回调实例
     *
     * @param callback 回调实例
     */
    public void setCallback(Callback callback) {
        // This may be null. In that case taps on an item do nothing, but items are still added.
        this.callback = callback;
    }

    /**
     * 回调
     */
    public interface Callback {
        /**
         * 图片移除回调
         *
         * @param index 移除的view index
         */
        void onItemRemoved(Object index);

        /**
         * item图片载入完成
         */
        void onImageLoaded();
    }
}
