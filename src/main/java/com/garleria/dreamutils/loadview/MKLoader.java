/*
 * A plain ProgressBar under its own name, usable from code or inflated from XML with its
 * attributes.
 */
package com.garleria.dreamutils.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner of the store's lists.
 */
public class MKLoader extends ProgressBar {

    public MKLoader(Context context) {
        super(context);
    }

    public MKLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
