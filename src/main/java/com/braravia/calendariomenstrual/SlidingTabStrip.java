/*
 * Draws a bar along the bottom edge of a horizontal row of tab views. The bar sits under the child
 * at the selected index and slides toward the next child as the scroll offset grows. The owner
 * passes position and offset through onViewPagerPageChanged. It sets the colour through
 * setCustomTabColorizer or setSelectedIndicatorColors, and a set colorizer wins over the fixed
 * colour array. Each setter calls invalidate, so onDraw repaints from the new state.
 */
package com.braravia.calendariomenstrual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout. Draws an indicator under the selected tab that slides
 * towards the next one as the ViewPager is dragged.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Given in density-independent pixels and converted once in the constructor.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    /**
     * Thickness in pixels, truncated by the int cast: 3 dp at density 2.0 gives 6 px, and at
     * density 1.5 gives 4.5, which becomes 4 px.
     */
    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint = new Paint();

    /**
     * Index of the child the bar starts from, and the fraction from 0 to 1 of the way toward the
     * child after it.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    /**
     * One opaque white colour by default, so a strip that never receives colours still draws.
     * Colours are picked by position modulo the array length.
     */
    private int[] mIndicatorColors = {0xFFFFFFFF};

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw unless told otherwise
        setWillNotDraw(false);
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Los colores fijos sustituyen a un colorizador propio
        mCustomTabColorizer = null;
        mIndicatorColors = colors;
        invalidate();
    }

    /**
     * Called as the pager scrolls: positionOffset is how far the drag has moved from page position
     * toward page position + 1.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int childCount = getChildCount();
        // Nothing is drawn before tabs are added, or when the stored position points past the last
        // child.
        if (childCount == 0 || mSelectedPosition >= childCount) {
            return;
        }

        View selectedTab = getChildAt(mSelectedPosition);
        float left = selectedTab.getLeft();
        float right = selectedTab.getRight();

        // Mientras se arrastra, el indicador avanza hacia la pestaña siguiente
        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            View nextTab = getChildAt(mSelectedPosition + 1);
            // Linear interpolation between the two tabs' edges. If tab 0 spans 0 to 100 and tab 1
            // spans 100 to 200, an offset of 0.25 gives left 25 and right 125.
            left = mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left;
            right = mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right;
        }

        // The colour follows the selected position, not the tab being approached. With two fixed
        // colours, position 3 uses colors[1].
        mSelectedIndicatorPaint.setColor(mCustomTabColorizer != null
                ? mCustomTabColorizer.getIndicatorColor(mSelectedPosition)
                : mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
        // The rectangle fills the bottom mSelectedIndicatorThickness pixels of the strip's full
        // width range between left and right.
        canvas.drawRect(left, getHeight() - mSelectedIndicatorThickness, right, getHeight(), mSelectedIndicatorPaint);
    }
}
