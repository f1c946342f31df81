/*
 * Menu row with an icon and a name, both taken from XML attributes when the view is inflated;
 * there is no setter, so they stay as declared.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenbeza.colorimeter.R;

public class MineItemView extends ConstraintLayout {

    private ImageView mIvIcon;
    private TextView mTvName;

    public MineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_mine_item, this, true);
        mIvIcon = findViewById(R.id.mIvIcon);
        mTvName = findViewById(R.id.mTvName);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineItemView);
        if (typedArray != null) {
            String name = typedArray.getString(R.styleable.MineItemView_mine_name);
            // A missing or empty name keeps the layout's text.
            if (!TextUtils.isEmpty(name)) {
                mTvName.setText(name);
            }
            // -1 is returned when mine_icon is absent, which leaves the layout's icon in place;
            // any real resource id replaces it.
            int resourceId = typedArray.getResourceId(R.styleable.MineItemView_mine_icon, -1);
            if (-1 != resourceId) {
                mIvIcon.setImageResource(resourceId);
            }
        }
    }
}
