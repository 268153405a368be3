package com.app.lockscreeniosdemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinnearLayout extends LinearLayout {
    /**
     * Only the attribute-set constructor exists, so this view is created by XML inflation rather
     * than directly in code.
     */
    public CustomLinnearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Uses the width spec for both dimensions, so the layout is square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
