package com.dorrino.college.model;

import android.view.View;

public interface RecyclerClickListener<T extends Object> {
    void onItemClick(View view, int position, T type);
}
