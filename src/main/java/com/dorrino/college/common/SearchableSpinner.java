package com.dorrino.college.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

// The spinner of submit_order_dialogue's exam list; it picks like a plain spinner
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
