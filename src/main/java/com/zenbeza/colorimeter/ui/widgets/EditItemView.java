/*
 * Labelled text field built from layout attributes. The constructor inflates a label and an edit
 * box, then applies any label, initial value, length limit, IP filter and input type given in XML.
 * setContent and getContent write and read the edit box as plain strings.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.colorimeter.R;
import com.zenbeza.colorimeter.utils.IPSectionFilter;

public class EditItemView extends LinearLayout {

    private TextView mTvName;
    private EditText mEtContent;

    public EditItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_edit_item, this, true);
        mTvName =findViewById(R.id.mTvName);
        mEtContent = findViewById(R.id.mEtContent);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditItemView);
        if (typedArray != null) {
            String name = typedArray.getString(R.styleable.EditItemView_edit_label);
            // A missing or empty string leaves the layout's text unchanged.
            if (!TextUtils.isEmpty(name)) {
                mTvName.setText(name);
            }
            String content = typedArray.getString(R.styleable.EditItemView_edit_value);
            if (!TextUtils.isEmpty(content)) {
                mEtContent.setText(content);
            }
            // A maxLength of -1, the default when the attribute is absent, means no filters are
            // set. The IP filter is applied only inside this branch, so edit_withIp has no effect
            // without edit_maxLength.
            int maxLength = typedArray.getInt(R.styleable.EditItemView_edit_maxLength, -1);
            if (-1 != maxLength) {
                boolean enableIp = typedArray.getBoolean(R.styleable.EditItemView_edit_withIp, false);
                if (enableIp) {
                    mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength),new IPSectionFilter()});
                } else {
                    mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            }
            // A value of -1, returned when the attribute is absent, leaves the input type from the
            // layout in place.
            int inputType = typedArray.getInt(R.styleable.EditItemView_edit_type, -1);
            if (-1 != inputType) {
                mEtContent.setInputType(inputType);
            }
        }
    }

    public void setContent(String content) {
        mEtContent.setText(content);
    }

    public String getContent() {
        return mEtContent.getText().toString();
    }
}
