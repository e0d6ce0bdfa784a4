/*
 * Compound title bar that inflates view_top_title_bar into itself and offers setters for the title
 * text, the right-hand text and the bar background. Every constructor runs init, so the cached
 * child views exist before any setter is called.
 */
package com.elrazo.hk_saas_pos_standard_sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrazo.hk_saas_pos_standard_sdk.R;

public class TitleBarView extends LinearLayout {


    private TextView mTitleText;
    private LinearLayout mleftButton;
    private RelativeLayout relativeLayout;
    private TextView mRightText;

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        // Passing this as the root attaches the inflated views to the bar, so the findViewById
        // calls below search its own new children.
        inflate(context, R.layout.view_top_title_bar, this);
        relativeLayout = findViewById(R.id.top_title_bar);
        mTitleText = findViewById(R.id.title_text);
        mleftButton = findViewById(R.id.left_btn);
        mRightText = findViewById(R.id.right_text);
    }

    public void setTitleText(String text) {
        // Null or empty text is ignored, which leaves the previous text and visibility untouched;
        // setRightText behaves the same way.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mTitleText.setText(text);
        mTitleText.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides the View method so that the colour goes to the inner layout instead of this view.
     * The int goes straight to setBackgroundColor, so it must be a packed colour value, not a
     * resource id.
     */
    public void setBackgroundColor(int colorId) {
        relativeLayout.setBackgroundColor(colorId);
    }
}
