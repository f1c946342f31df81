/*
 * Row with an input field and a separate display text.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.colorimeter.R;

public class OthersView extends LinearLayout {
    private EditText mEtValue;
    private TextView mTvValue;

    public OthersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_others_item, this, true);
        mEtValue = findViewById(R.id.mEtOthersValue);
        mTvValue = findViewById(R.id.mTvOthersValue);
    }


    /**
     * Exposes the input field itself for direct access by callers.
     */
    public EditText getEtValue() {
        return mEtValue;
    }

    /**
     * Writes the display text, not the field; getValue reads the field, so a value set here is not
     * what getValue returns.
     */
    public void setValue(String value) {
        mTvValue.setText(value);
    }

    public String getValue() {
        return mEtValue.getText().toString().trim();
    }
}
