/*
 * Generic click callback giving the clicked view, its position and typed item.
 */
package com.dorrino.college.model;

import android.view.View;

public interface RecyclerClickListener<T> {
    void onItemClick(View view, int position, T item);
}
