/* Small stand-in for AVLoadingIndicatorView (com.wang.avi), written for this app's calls: Android's own
 * indeterminate spinner. */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Makes the spinner visible and turning. */
    public void show() {
        setVisibility(VISIBLE);
    }
}
