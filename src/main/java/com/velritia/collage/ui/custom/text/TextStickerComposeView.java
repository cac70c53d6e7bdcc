/*
 * A FrameLayout that holds text sticker views and lets the user edit them by touch. Single-finger
 * events go through onTouchDown, onTouchMove and onTouchUp, which select a sticker, drag it,
 * rotate and scale it from the overlay's rotate icon, delete it, or open text input. Events with
 * several fingers go to the pinch and rotate detectors. The stickers list keeps the selected
 * sticker at index 0, which is also the first one hit-tested, and drawStickers renders the list in
 * reverse. The text-input features only work after setTextInput and setInputLayout have supplied
 * an EditText and a layout; a global layout listener infers the keyboard height from the visible
 * window frame.
 */
package com.velritia.collage.ui.custom.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.ui.OnSingleClickListener;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;

public class TextStickerComposeView extends FrameLayout {

    String TAG = "FontTextTouchView";

    //手势
    private enum TouchState {
        Single_default,
        Single_Start,
        Single_Move,
        Single_End,
    }
    private TouchState touchState = TouchState.Single_default;
    /**
     * Edit_Rotate is set when the finger goes down on the rotate icon. Any other sticker hit gives
     * Edit_Tap, which lasts until the finger travels 3dp. Edit_Default then means a plain drag.
     */
    public enum EditMode {
        Edit_Default,
        Edit_Rotate,
        Edit_Tap,
    }
    private EditMode editMode = EditMode.Edit_Default;
    /**
     * downPoint is replaced after every move event, so drag offsets are per-event deltas.
     * lastPoint stays at the point where the gesture began, and the rotation angle and scale are
     * measured against it.
     */
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();

    //手指缩放
    private ScaleGestureDetector scaleDetector;
    //手指旋转
    private RotateGestureDetector rotateDetector;

    private TextStickerComposeDelegate delegate;
    /**
     * Null means nothing is selected. When set, this sticker is also kept at index 0 of stickers.
     */
    private TextStickerView selectedSticker = null;
    /**
     * Index 0 is the frontmost sticker, so hitTestSticker picks the top sticker when several
     * overlap.
     */
    private ArrayList<TextStickerView> stickers = new ArrayList<TextStickerView>();
    /**
     * Created on the first selection in setTextViewSelect and then reused; it is hidden rather
     * than removed.
     */
    private TextStickerActionView actionView = null;

    private EditText inputText;
    private FrameLayout inputLayout;
    private ImageView cancelButton;
    private ImageView completeButton;
    /**
     * Last measured keyboard height in pixels. It stays 0 until the layout listener sees a
     * difference above 100px, and 0 skips both the margin update and the delayed reveal in
     * showInput.
     */
    private int keyboardHeight = 0;
    /**
     * Set by showInput and cleared by hideInput. hideInput does nothing while this is false.
     */
    private boolean keyboardShown = false;

    public interface TextStickerComposeDelegate {
        public void onSelectionChanged(TextStickerView sticker);
        public void onTextConfirmed(String text);
        public void onStickerEdited(TextStickerView sticker);
        public void onStickerCountChanged(int count);
    }

    /**
     * A miss clears the selection. A hit is reported by hitTestSticker, which has already selected
     * the sticker and moved the overlay onto it, so the icon checks below test the new sticker's
     * overlay.
     */
    private void onTouchDown(MotionEvent ev) {
        if (!hitTestSticker(ev)) {
            if (actionView != null)
                actionView.setVisibility(INVISIBLE);

            // Must run before selectedSticker is cleared, because removeEmptySticker acts on the
            // current selection.
            removeEmptySticker();
            selectedSticker = null;

            hideInput();

            if (delegate != null) {
                delegate.onSelectionChanged(null);
            }

        } else {
            if(selectedSticker != null){
                selectedSticker.saveTransform();
            }
            // Both branches after the rotate check give Edit_Tap, so a touch on the delete icon
            // and a touch on the sticker body both count as taps until the finger moves.
            if (isRotateHit(ev)) {
                editMode = EditMode.Edit_Rotate;
            } else if (isTapOnActionView(ev)) {
                editMode = EditMode.Edit_Tap;
            }else {
                editMode = EditMode.Edit_Tap;
            }
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            lastPoint.x = downPoint.x;
            lastPoint.y = downPoint.y;

            touchState = TouchState.Single_Start;
        }
    }

    private void onTouchUp(MotionEvent ev) {
        if(selectedSticker != null){
            selectedSticker.saveTransform();
        }
        boolean isTapOnActionView = isTapOnActionView(ev);

        // The selection is reported only for a touch that did not drag and did not land on the
        // delete icon.
        if (touchState != TouchState.Single_Move && !isTapOnActionView) {
            if (delegate != null) {
                delegate.onSelectionChanged(selectedSticker);
            }
        }
        // 删除或编辑
        if(editMode == EditMode.Edit_Tap){
            if(isTapOnActionView) {
                deleteSelected();
            }else if(isDeleteHit(ev)) {
                if(hitTestSticker(ev)) showInput();
            }
        }
        editMode = EditMode.Edit_Default;
        touchState = TouchState.Single_default;
    }

    private void onTouchMove(MotionEvent ev) {
        PointF curPoint = new PointF(ev.getX(), ev.getY());

        if(editMode == EditMode.Edit_Tap){
            // Movement under 3dp is ignored as jitter. At a density of 2 that is 6px, so a 5px
            // wobble is still a tap.
            if(Math.sqrt((curPoint.x - downPoint.x) * (curPoint.x - downPoint.x) + (curPoint.y - downPoint.y) * (curPoint.y - downPoint.y))  < DensityUtils.dpToPx(getContext(), 3.0f)){
                return;
            }
            // Past the threshold the tap becomes a drag, and the delegate is told the sticker is
            // being edited.
            editMode = EditMode.Edit_Default;

            if (delegate != null) {
                delegate.onStickerEdited(selectedSticker);
            }
        }

        // The first move event only re-anchors both points and does not move anything, so the drag
        // starts from where movement began.
        if(touchState == TouchState.Single_default || touchState == TouchState.Single_Start){
            touchState = TouchState.Single_Move;
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
            lastPoint.x = downPoint.x;
            lastPoint.y = downPoint.y;

        }else if(touchState == TouchState.Single_Move){
            if(selectedSticker == null){
                return;
            }
            // 移动
            if(editMode != EditMode.Edit_Rotate){
                // Delta since the previous move event. It is cast to int, so fractions of a pixel
                // are dropped.
                float moveX = curPoint.x - downPoint.x;
                float moveY = curPoint.y - downPoint.y;
                TextStickerView textStickerView = selectedSticker;
                if (textStickerView != null) {
                    textStickerView.moveBy((int)moveX, (int)moveY);
                    textStickerView.applyTransform();
                    textStickerView.updateCornerPoints();
                    updateActionView(textStickerView);
                }
            }else {
                // 旋转和缩放
                // 获取中心点
                PointF optPoint = selectedSticker.getCenterPoint();
                // 上一次开始的点和中心点的距离记为L
                double L = distance(lastPoint.x, lastPoint.y, optPoint.x, optPoint.y);
                // 上次滑动距离
                double l = distance(curPoint.x, curPoint.y, lastPoint.x, lastPoint.y);

                // 当前点和中心点的距离
                double tourchupL = distance(curPoint.x, curPoint.y,  optPoint.x,  optPoint.y);
                // The zero distances are replaced with 1 so the division below cannot be by zero.
                if (L == 0){
                    L = 1.0f;
                }
                if (l == 0){
                    l = 1.0f;
                }
                if (tourchupL == 0){
                    tourchupL = 1.0f;
                }
                // Law of cosines gives the angle at the centre between the start point and the
                // current point, and the scale is the ratio of their distances to the centre.
                // Example: centre (0,0), start (100,0), current (0,200) gives L=100,
                // tourchupL=200, l≈223.6, so cosAlpha=0, alpha=90°, and scaleVal=2.
                double cosAlpha = (L*L+tourchupL*tourchupL-l*l)/(2*L*tourchupL);
                float scaleVal = (float) (tourchupL/L);

                // Rounding can push the value slightly outside [-1,1], where Math.acos would
                // return NaN.
                if ( cosAlpha > 1 ){
                    cosAlpha = 1;
                }
                if ( cosAlpha < -1 ){
                    cosAlpha = -1;
                }
                double alpha = Math.acos(cosAlpha);

                //  判断正负
                float aa = (optPoint.y-lastPoint.y)/(optPoint.x-lastPoint.x); //斜率
                float bb =  lastPoint.y-aa*lastPoint.x;   //常量
                //如果点在直线的上方为正 或者点在直线的下方为负
                float actWell = curPoint.y-aa*curPoint.x-bb;
                if (((actWell > 0 && lastPoint.x > optPoint.x) || (actWell < 0 && lastPoint.x < optPoint.x))){
                    alpha = -alpha;
                }
                //旋转
                double angle = alpha / Math.PI * 180.0;
                TextStickerView textStickerView = selectedSticker;
                if (textStickerView != null) {
                    textStickerView.setImageRotate((float) angle);
                    textStickerView.setImageScale(scaleVal);
                    textStickerView.applyTransform();
                    textStickerView.updateCornerPoints();
                    updateActionView(textStickerView);
                }
            }
        }
        // Updates the reference point for the next event's drag delta.
        downPoint = new PointF(ev.getX(), ev.getY());
    }

    /**
     * Does not remove the view. A selected sticker with null or empty text gets its label reset
     * and is redrawn.
     */
    private void removeEmptySticker() {
        if (selectedSticker != null && (selectedSticker.getText() == null || selectedSticker.getText().isEmpty())) {
            selectedSticker.resetLabelText();
            selectedSticker.refresh();
        }
    }

    //求两点的距离
    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;

        return (float) Math.sqrt((x * x + y * y));
    }

    /**
     * Scans from index 0 (the front) and selects the first sticker containing the point. Callers
     * therefore change the selection as a side effect; coordinates are truncated to int.
     */
    private boolean hitTestSticker(MotionEvent event) {
        for (int i = 0; i < stickers.size(); i++) {
            TextStickerView sticker = stickers.get(i);
            if (sticker.containsPoint((int)event.getX(), (int)event.getY())) {
                setTextViewSelect(sticker);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the sticker's four corner points onto the overlay. Callers run updateCornerPoints
     * first so the overlay follows the latest transform.
     */
    private void updateActionView(TextStickerView sticker){
        if(sticker != null){
            if(actionView != null){
                actionView.setCornerPoints(sticker.getLTpt(),sticker.getRTpt(),sticker.getRBpt(),sticker.getLBpt());
            }
        }
    }

    // 字体/颜色/等修改：TextView为null时，在修改字体/颜色/等选项时，默认设置第一个TextView
    private void selectFirstIfNone() {
        if (selectedSticker == null && stickers != null && stickers.size() > 0) {
            TextStickerView sticker = stickers.get(0);
            setTextViewSelect(sticker);
        }
    }

    /**
     * Lifts the input bar above the keyboard through its bottom margin. The cast requires the
     * bar's parent to supply MarginLayoutParams.
     */
    private void adjustInputMargin() {
        if (keyboardHeight > 0) {
            ViewGroup.LayoutParams lp = inputLayout.getLayoutParams();
            ((MarginLayoutParams)lp).bottomMargin = keyboardHeight;
            inputLayout.requestLayout();
        }
    }

    /**
     * After removal, the last list entry (the back-most sticker) becomes the selection, and
     * setTextViewSelect brings it to the front. An empty list also hides input. The delegate gets
     * the count even when nothing was selected.
     */
    private void deleteSelected() {
        if (null != selectedSticker) {
            stickers.remove(selectedSticker);
            removeView(selectedSticker);
            if(stickers.size() > 0){
                selectedSticker = stickers.get(stickers.size() - 1);
            }else{
                selectedSticker = null;
                hideInput();
            }

            setTextViewSelect(selectedSticker);
        }

        if (delegate != null) {
            delegate.onStickerCountChanged(stickers != null ? stickers.size() : 0);
        }
    }

    /**
     * The previous selection's empty text is reset only when the selection actually changes. Null
     * hides the overlay but leaves selectedSticker unchanged.
     */
    private void setTextViewSelect(TextStickerView textStickerView) {
        if (selectedSticker != textStickerView) {
            removeEmptySticker();
        }

        if (textStickerView == null) {
            if (actionView != null) {
                actionView.setVisibility(INVISIBLE);
            }
            return;
        }

        textStickerView.bringToFront();
        selectedSticker = textStickerView;

        // Moving the sticker to index 0 keeps the list order in line with bringToFront, for both
        // hit testing and drawing.
        stickers.remove(textStickerView);
        stickers.add(0, textStickerView);

        if (actionView == null) {
            actionView = new TextStickerActionView(getContext());
            addView(actionView);
        }

        actionView.setCornerPoints(textStickerView.getLTpt(), textStickerView.getRTpt(), textStickerView.getRBpt(), textStickerView.getLBpt());
        actionView.setVisibility(VISIBLE);
        // Brought to the front after the sticker so its icons stay on top and can be hit.
        actionView.bringToFront();
    }

    /**
     * Called from both constructors so the detectors exist before the first event with several
     * fingers arrives.
     */
    private void initDetectors() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                new StringBuilder().append("scale:")
                        .append(scaleFactor);
                if (selectedSticker != null) {
                    selectedSticker.saveTransform();
                    // getScaleFactor is relative to the previous scale event, so each callback
                    // applies one small step after saving the transform.
                    selectedSticker.setImageScale(scaleFactor);
                    selectedSticker.applyTransform();
                    selectedSticker.updateCornerPoints();
                    updateActionView(selectedSticker);
                }
                return true;
            }
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if(selectedSticker != null){
                    selectedSticker.saveTransform();
                }
                return true;
            }
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if(selectedSticker != null){
                    selectedSticker.saveTransform();
                }
            }
        });
        rotateDetector = new RotateGestureDetector(getContext(), new RotateGestureDetector.OnRotateGestureListener() {
            @Override
            public void onRotateEnd(RotateGestureDetector detector) {
                if(selectedSticker != null){
                    selectedSticker.saveTransform();
                }
            }

            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                // Like scaling, the rotation delta is applied one callback at a time.
                float angle = detector.getRotationDegreesDelta();
                if (selectedSticker != null) {
                    selectedSticker.saveTransform();
                    selectedSticker.setImageRotate(angle);
                     selectedSticker.applyTransform();
                     selectedSticker.updateCornerPoints();
                    updateActionView(selectedSticker);
                }
                return true;
            }

            @Override
            public boolean onRotateBegin(RotateGestureDetector detector) {
                if(selectedSticker != null){
                    selectedSticker.saveTransform();
                }
                return true;
            }
        });
    }

    /**
     * Only addSticker writes this, incrementing it. removeAllStickers leaves it as it is, so the
     * next placement continues the staggering.
     */
    private int stickerCount = 0;

    /**
     * True when the point is on the overlay's delete icon. It always returns false while the
     * overlay is hidden.
     */
    private boolean isTapOnActionView(MotionEvent ev) {
        if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
            return actionView.isOnDeleteIcon((int)ev.getX(), (int)ev.getY());
        }
        return false;
    }


    /**
     * True when the point is on the overlay's edit icon. onTouchUp opens text input for it.
     */
    private boolean isDeleteHit(MotionEvent ev) {
        if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
            return actionView.isOnEditIcon((int)ev.getX(), (int)ev.getY());
        }
        return false;
    }

    private boolean isKeyboardVisible(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Example: a screen height of 2000 with a visible frame ending at 1200 leaves 800px, so
        // the keyboard counts as shown.
        return DensityUtils.getScreenHeight() - r.bottom > 100; // 高度差>100像素认为键盘已显示
    }

    private boolean isRotateHit(MotionEvent ev) {
        if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
            return actionView.isOnRotateIcon((int)ev.getX(), (int)ev.getY());
        }
        return false;
    }

    /**
     * Returns early when the keyboard is already measured as visible. Otherwise it focuses the
     * EditText and requests the soft keyboard. The bar is shown after 300ms only once the keyboard
     * height is known; before that, the layout listener shows it.
     */
    public void showInput() {
        if (null == inputText || null == inputLayout) {
            return;
        }

        keyboardShown = isKeyboardVisible(this);
        if (keyboardShown) {
            return;
        }
        keyboardShown = true;

        // 激活编辑框
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        inputText.findFocus();
        if(inputText.requestFocus()){
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        }

        if (keyboardHeight > 0) {
            // 延迟显示编辑框
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    /**
     * Returns null when no sticker is selected.
     */
    public com.velritia.collage.ui.custom.text.StickerLayoutInfo getTextInfo(){
        TextStickerView textStickerView = selectedSticker;
        com.velritia.collage.ui.custom.text.StickerLayoutInfo stickerLayoutInfo = null;
        if (textStickerView != null) {
            stickerLayoutInfo = textStickerView.getStickerLayoutInfo();
        }
        return stickerLayoutInfo;
    }

    /**
     * New stickers are staggered diagonally by 50px each. Once the offset would pass the
     * half-width minus 290, it wraps to -width/2 + 240 + slot*50. Example with width 1080: the
     * limit is 250, so sticker 5 gets offset 250, and sticker 6 (300 > 250, slot 6) gets
     * -540+240+300 = 0.
     */
    public void addSticker() {
        int slot = stickerCount % 8;
        float dis = stickerCount * 50;
        if (dis > getWidth() / 2 - 240 - 50) {
            dis = -getWidth() / 2 + 240 + (slot * 50);
        }
        float x = getWidth() / 2.0f + dis;
        float y = getHeight() / 2.0f + dis;
        TextStickerView sticker = new TextStickerView(getContext());
        addView(sticker);
        sticker.setFontLabelSize(0);
        sticker.setPosition((int)x, (int)y);
        sticker.setNewScale(0.4f);
        sticker.setLabelTextStr(getResources().getText(R.string.taptoinput).toString());

        sticker.setListener(new TextStickerView.StickerListener() {
            @Override
            public void onStickerSelected(TextStickerView p) {
            }
        });
         sticker.refresh();
        // Appended at the end, then moved to index 0 by setTextViewSelect.
        stickers.add(sticker);
        stickerCount++;
        setTextViewSelect(sticker);
        // 同步输入框文字，并选中输入框内全部文字
        syncInputText();
    }

    /**
     * Does not notify the delegate or hide the input bar.
     */
    public void clearSelection() {
        selectedSticker = null;
        if (actionView != null) {
            actionView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The overlay stays a child of this view and is only hidden.
     */
    public void removeAllStickers() {
        if (stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                TextStickerView sticker = stickers.get(i);
                removeView(sticker);
            }
            stickers.clear();
        }
        selectedSticker = null;
        if (actionView != null) {
            actionView.setVisibility(INVISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 1) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(ev);
                    break;
                default:
                    onTouchUp(ev);
                    break;
            }
        } else {
            // A second finger resets the single-finger state so that drag logic does not resume in
            // the middle of a pinch.
            editMode = EditMode.Edit_Default;
            touchState = TouchState.Single_default;
            rotateDetector.onTouchEvent(ev);
            scaleDetector.onTouchEvent(ev);
        }

        // Returning false on ACTION_DOWN, which happens when the touch misses every sticker, means
        // Android sends the rest of that gesture elsewhere.
        return (selectedSticker != null);
    }

    public TextStickerComposeView(Context context) {
        super(context);
        initDetectors();
    }

    public TextStickerComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors();
    }

    public boolean isEmpty2() {
        if (stickers == null || stickers.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws in reverse list order, so index 0, the frontmost sticker, is drawn last. An exception
     * ends the loop and is only printed.
     */
    public void drawStickers(Canvas canvas, float scale, Paint paint) {
        try {
            if (stickers.size() > 0) {
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    stickers.get(i).drawOnCanvas(canvas, scale, paint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * selectedSticker is set before setTextViewSelect, so the equality check there skips
     * removeEmptySticker for the sticker being selected.
     */
    public void selectFirstSticker() {
        if (stickers != null && stickers.size() > 0) {
            selectedSticker = stickers.get(0);
            setTextViewSelect(selectedSticker);
        }
    }

    public void syncInputText() {
        if (selectedSticker != null && inputText != null) {
           inputText.setText(selectedSticker.getText());
           // selectAll runs last, so the whole text ends up selected and typing replaces it.
           inputText.setSelection(inputText.getText().length());
           inputText.selectAll();
        }
    }

    public boolean hasSelection() {
        return (selectedSticker != null);
    }

    /**
     * Acts only if showInput marked the keyboard as shown, so repeated calls do nothing.
     */
    public void hideInput() {
        if (null == inputText || null == inputLayout) {
            return;
        }

        if (keyboardShown) {
            keyboardShown = false;
        } else {
            return;
        }

        inputText.clearFocus();
        inputLayout.setVisibility(INVISIBLE);
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputText.getWindowToken(),0);
    }

    public void setDelegate(TextStickerComposeDelegate textStickerComposeDelegate) {
        this.delegate = textStickerComposeDelegate;
    }

    /**
     * The layout must contain the btn_input_cancel and btn_input_complete views. Cancel restores
     * an empty label and hides input. Complete writes the text into the selected sticker, or
     * passes it to the delegate when nothing is selected.
     */
    public void setInputLayout(FrameLayout inputLayout) {
        this.inputLayout = inputLayout;

        cancelButton = (ImageView)inputLayout.findViewById(R.id.btn_input_cancel);
        completeButton = (ImageView)inputLayout.findViewById(R.id.btn_input_complete);

        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                removeEmptySticker();

                hideInput();
            }
        });
        completeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != selectedSticker) {
                    selectedSticker.setLabelTextStr(inputText.getText().toString());
                    selectedSticker.refresh();
                    updateActionView(selectedSticker);
                } else {
                    if (delegate != null) {
                        delegate.onTextConfirmed(inputText.getText().toString());
                    }
                }
                hideInput();
            }
        });
    }

    public void setTextBGColor(PatternInfo pattern) {
        selectFirstIfNone();
        if (selectedSticker != null) {
            selectedSticker.setBGTexture(pattern);
            selectedSticker.refresh();
        }
    }

    public void setTextFontInfo(TextFontInfo textFontInfo) {
        if (null != textFontInfo) {
            selectFirstIfNone();
            if (selectedSticker != null) {
                selectedSticker.setFontLabelFontInfo(textFontInfo);
                selectedSticker.refresh();
                updateActionView(selectedSticker);
            }
        }
    }

    /**
     * Registers a listener on every layout pass. A frame difference above 100px counts as the
     * keyboard; a new height updates the margin and shows the bar after 300ms, and a smaller
     * difference hides the bar at once. inputLayout must already be set when a layout pass runs.
     */
    public void setTextInput(EditText editText) {
        inputText = editText;
        inputText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int heightDiff = DensityUtils.getScreenHeight() - r.bottom;

                if (heightDiff > 100) { // 键盘显示时高度变化超过100px
                    if (heightDiff != keyboardHeight) {
                        keyboardHeight = heightDiff;
                        // 当键盘高度变化时更新间距
                        adjustInputMargin();
                        // 延迟显示编辑框
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputLayout.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    }
                } else {
                    inputLayout.setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * This setter and the ones after it follow the same pattern: select the front sticker if none
     * is selected, then set one style value and redraw.
     */
    public void setTextShadowColor(int color) {
        selectFirstIfNone();
        if (selectedSticker != null) {
            selectedSticker.setShadowLabelColor(color);
            selectedSticker.refresh();
        }
    }

    public void setTextStickerColor(int color) {
        selectFirstIfNone();
        if (selectedSticker != null) {
            selectedSticker.setTextColor(color);
            selectedSticker.refresh();
        }
    }

    public void setTextStickerShadowOffset(int val) {
        selectFirstIfNone();
        if (selectedSticker != null) {
            selectedSticker.setShadowLabelVal(val);
            selectedSticker.refresh();
        }
    }

    public void setTextStickerStrokeColor(int color) {
        selectFirstIfNone();
        if (selectedSticker != null) {
            selectedSticker.setLabelStrokeColor(color);
            selectedSticker.refresh();
        }
    }

    /**
     * The int width is passed on unchanged as the label stroke size.
     */
    public void setTextStickerStrokeWidth(int width) {
        selectFirstIfNone();
        if (selectedSticker != null) {
            selectedSticker.setLabelStrokeSize(width);
            selectedSticker.refresh();
        }
    }

}
