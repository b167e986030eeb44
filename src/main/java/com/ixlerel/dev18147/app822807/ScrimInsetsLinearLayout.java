/*
 * Lays out children as a LinearLayout and paints a drawable over the four edge strips given by
 * system window insets. It reads the same ScrimInsetsFrameLayout attributes as the frame version.
 * The drawable is read once at construction, fitSystemWindows() stores the insets and turns
 * drawing on, and draw() paints the strips over the children. The drawable's callback is attached
 * only while the view is in a window.
 */
package com.ixlerel.dev18147.app822807;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrimInsetsLinearLayout extends LinearLayout {

    /**
     * Read from the shared ScrimInsetsFrameLayout_insetForeground attribute; when it is null,
     * nothing extra is drawn.
     */
    private Drawable insetForeground;

    /**
     * Stays null until fitSystemWindows() first runs, so no scrim appears before then.
     */
    private Rect insets;
    /**
     * A single Rect is reused for every strip, which avoids allocating memory during drawing.
     */
    private Rect scrimBounds = new Rect();

    private InsetsCallback insetsCallback;

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, 0);
        if (array == null) {
            return;
        }
        insetForeground = array.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        array.recycle();

        // Drawing starts off; fitSystemWindows() enables it only when a drawable is present.
        setWillNotDraw(true);
    }

    /**
     * Draws the four strips over the children. Example: for a 1080 by 1920 view with insets top 63
     * and bottom 126, the top strip is (0,0,1080,63) and the bottom strip is (0,1794,1080,1920).
     * With zero left and right insets, the side strips are empty.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && insetForeground != null) {
            int sc = canvas.save();
            // Translating by the scroll offset keeps the strips fixed to the visible edges while
            // the content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            scrimBounds.set(0, 0, width, insets.top);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            // Bottom
            scrimBounds.set(0, height - insets.bottom, width, height);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            // Left
            scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            // Right
            scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
            insetForeground.setBounds(scrimBounds);
            insetForeground.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    /**
     * Copies the insets, returns true so they count as consumed, and posts a redraw for the next
     * frame.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets = new Rect(insets);
        setWillNotDraw(insetForeground == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * The drawable can trigger redraws of this view only while it is attached; detaching clears
     * that link.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetForeground != null) {
            insetForeground.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {
    }
}
