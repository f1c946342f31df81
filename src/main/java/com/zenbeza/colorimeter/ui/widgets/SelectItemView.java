/*
 * Key/value row with an optional trailing icon, set up from XML attributes and updatable
 * afterwards through setKey and setValue.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.colorimeter.R;

public class SelectItemView extends LinearLayout {
    private TextView mTvKey,mTvValue;
    private ImageView mIvIcon;
    public SelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_select_item, this, true);
        mTvKey =findViewById(R.id.mTvKey);
        mTvValue = findViewById(R.id.mTvValue);
        mIvIcon=findViewById(R.id.mIvIcon);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectItemView);
        if (typedArray != null) {
            // Missing or empty key and content attributes keep the layout's text.
            String key = typedArray.getString(R.styleable.SelectItemView_select_key);
            if (!TextUtils.isEmpty(key)) {
                mTvKey.setText(key);
            }
            String value = typedArray.getString(R.styleable.SelectItemView_select_content);
            if (!TextUtils.isEmpty(value)) {
                mTvValue.setText(value);
            }
            // Defaults to true, so the icon stays visible unless select_show_icon is explicitly
            // false; nothing here shows it again once it is hidden.
            boolean icon= typedArray.getBoolean(R.styleable.SelectItemView_select_show_icon,true);
            if(!icon){
                mIvIcon.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Replaces the key text set from attributes; any string, including an empty one, is applied as
     * is.
     */
    public void setKey(String key){
        mTvKey.setText(key);
    }


    /**
     * Works like setKey, but for the value text.
     */
    public void setValue(String value){
        mTvValue.setText(value);
    }



}
