/* Small stand-in for SimpleSearchView's DimensUtils (com.ferfalk.simplesearchview), written for this app's calls. */
package com.ferfalk.simplesearchview.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensUtils {

    public static int convertDpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
