/*
 * Generic click callback passing the clicked view, its position and its item model.
 */
package com.dorrino.college.model;

import android.view.View;

public interface ListClickListener<T> {
    void onListItemClick(View view, int pos, T model);
}
