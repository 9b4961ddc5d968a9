/*
 * Lays children out as an equal grid over a fixed viewWidth by viewHeight area and ignores the
 * sizes the parent offers. setItemNum picks the column and row counts and requests a new layout.
 * onMeasure and onLayout both derive the cell size from those fields, so viewWidth and viewHeight
 * must be set before layout.
 */
package com.ex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The split-screen grid: viewWidth x viewHeight cut into itemNum equal cells (1 whole, 4 as 2x2,
 * 9 as 3x3), one child a cell in the order they were added.
 */
public class VideoViewGroup extends ViewGroup {
    public int viewWidth;
    public int viewHeight;
    private int columns = 1;
    private int rows = 1;

    public VideoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemNum(int itemNum) {
        // For 4 items: 2 columns and (4+1)/2 = 2 rows. For 5: ceil(sqrt 5) = 3 columns and (5+2)/3
        // = 2 rows. 0 still gives a 1x1 grid.
        columns = Math.max(1, (int) Math.ceil(Math.sqrt(itemNum)));
        rows = Math.max(1, (itemNum + columns - 1) / columns);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer division: 1921 px over 2 columns gives 960 px cells and leaves 1 px unused at
        // the right.
        int cellWidth = viewWidth / columns;
        int cellHeight = viewHeight / rows;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = viewWidth / columns;
        int cellHeight = viewHeight / rows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % columns) * cellWidth;
            // Row-major order: with 2 columns, child 3 sits in column 1, row 1; a child past the
            // last cell gets a top at or beyond viewHeight.
            int top = (i / columns) * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
