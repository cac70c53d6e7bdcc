/*
 * Text view that sizes its font so the current text fits inside the view's padded box. fitText
 * binary-searches a pixel size between 2 and maxFontSize, which comes from a styled attribute or
 * defaults to 254. It runs on measure, on width changes and on every text change. A separate Paint
 * copy takes the trial sizes, so the view's own size changes only when the chosen one is applied.
 * Touches are never consumed and horizontal scrolling is reported as impossible.
 */
package com.velritia.photoselector.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velritia.photoselector.ResourceIds;

public class MainFontFitTextView extends TextView{

    // Default Constants
    protected static final float DEFAULT_MAX_FONT_SIZE = 254.0f;

    // Attributes
    protected float maxFontSize;

    protected Paint paint;

    public MainFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MainFontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public MainFontFitTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.MainFontFitTextView);

            // default values
            this.maxFontSize = a.getDimension(ResourceIds.Styleable.MainFontFitTextView_maxFontSize, DEFAULT_MAX_FONT_SIZE);

            a.recycle();

        } else {
            this.maxFontSize = DEFAULT_MAX_FONT_SIZE;
        }
        this.paint = new Paint();
        // The copy takes the typeface and other settings of the view's paint, and fitText
        // refreshes it before each search.
        this.paint.set(this.getPaint());
    }

    /**
     * The new limit takes effect at the next fitText call; setting it does not refit the text.
     */
    public void setMaxFontSize(float maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    protected void fitText(String text, int textViewWidth, int textViewHeight) {
        // A width of 0 or less, as before the first layout, leaves the current size unchanged.
        if (textViewWidth <= 0) {
            return;
        }

        int targetWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = textViewHeight - this.getPaddingTop() - this.getPaddingBottom();

        float hi = maxFontSize;
        float lo = 2;
        final float threshold = 1.0f;
        Rect bounds = new Rect();
        this.paint.set(this.getPaint());

        // Each pass halves the range. From 2 to 254 the gap of 252 drops below 1 after 8 passes. A
        // size whose bounds reach the target width or height becomes the new upper limit.
        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2;
            this.paint.setTextSize(size);
            this.paint.getTextBounds(text, 0, text.length(), bounds);
            if (bounds.width() >= targetWidth || bounds.height() >= targetHeight) {
                hi = size; // too big
            } else {
                lo = size; // too small
            }
        }
        // Use lo so that we undershoot rather than overshoot
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the spec while the height is what super measured, so the fit uses
        // the available width but the height worked out at the previous font size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        fitText(this.getText().toString(), width, height);
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change triggers a refit; a change in height alone keeps the current size.
        if (w != oldw) {
            fitText(this.getText().toString(), w, h);
        }

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // getWidth is 0 before layout, so early text changes return without fitting and onMeasure
        // does the fit later.
        fitText(text.toString(), getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;   // we NEVER consume the event, so others can use it
    }

    public boolean canScrollHorizontally(int axis) {
        return false;   // never scrolls horizontally
    }
}
