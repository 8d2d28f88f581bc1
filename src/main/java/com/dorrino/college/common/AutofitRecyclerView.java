/*
 * Lays items out in a vertical staggered grid whose column count follows the measured width and
 * the android:columnWidth attribute. init reads the attribute and installs the layout manager, and
 * onMeasure recomputes the span count after every measure.
 */
package com.dorrino.college.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class AutofitRecyclerView extends RecyclerView {
    private int columnWidth = -1;
    private StaggeredGridLayoutManager manager;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {

        // Without attributes, as with the code-only constructor, columnWidth stays -1 and the grid
        // keeps one column.
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);//You have to play with this to suit your needs
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // E.g. width 1080 px with columnWidth 300 gives 3 spans; a width below columnWidth divides
        // to 0 and is raised to 1.
        if (columnWidth > 0) {
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }
    }
}
