/*
 * Profile row pairing a fixed name from the info_name attribute with content text that callers
 * supply through setContent.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenbeza.colorimeter.R;

public class UserInfoView extends ConstraintLayout {

    private TextView mTvName;
    private TextView mTvContent;
    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_user_info, this, true);
        mTvName =findViewById(R.id.mTvName);
        mTvContent = findViewById(R.id.mTvContent);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoView);
        if (typedArray != null) {
            String name = typedArray.getString(R.styleable.UserInfoView_info_name);
            // The name stays as the layout defines it when the attribute is missing or empty, and
            // there is no setter to change it later.
            if (!TextUtils.isEmpty(name)) {
                mTvName.setText(name);
            }
        }
    }
    /**
     * Content is set only here; no attribute supplies it.
     */
    public void setContent(String content) {
        mTvContent.setText(content);
    }
}
