/*
 * Tolerance row with one value field and three conclusion fields. The constructor copies an
 * optional label into three label views and attaches a watcher that mirrors the value into two
 * read-only texts: one as typed and one prefixed with a minus sign. Getters return trimmed text;
 * setters write it as given.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.colorimeter.R;

public class LabView extends LinearLayout {
    private EditText mEtValue;
    private EditText mEtConclusion1;
    private EditText mEtConclusion2;
    private EditText mEtConclusion3;
    private TextView mTvValue1;
    private TextView mTvValue2;

    public LabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_lab_item, this, true);
        mEtValue = findViewById(R.id.mEtLabValue);
        mEtConclusion1 = findViewById(R.id.mEtLabConclusion1);
        mEtConclusion2 = findViewById(R.id.mEtLabConclusion2);
        mEtConclusion3 = findViewById(R.id.mEtLabConclusion3);
        mTvValue1 = findViewById(R.id.mTvValue1);
        mTvValue2 = findViewById(R.id.mTvValue2);
        // Reads the label from the TolerranceView styleable; no other attribute is used here.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TolerranceView);
        if (array != null) {
            String label = array.getString(R.styleable.TolerranceView_tolerrance_label);
            if (!TextUtils.isEmpty(label)) {
                ((TextView) findViewById(R.id.mTvLabel)).setText(label);
                ((TextView) findViewById(R.id.mTvLabel1)).setText(label);
                ((TextView) findViewById(R.id.mTvLabel2)).setText(label);
            }
        }

        mEtValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text set through setValue, so both mirrors
                // follow the field: typing 1.5 shows 1.5 and -1.5.
                mTvValue1.setText(s);
                mTvValue2.setText(String.format("-%s", s));
            }
        });
    }

    public String getValue() {
        // The result is trimmed, so a value typed as " 2 " returns "2" while the mirrors still
        // show the untrimmed text.
        return mEtValue.getText().toString().trim();
    }

    public void setValue(String value) {
        mEtValue.setText(value);
    }

    /**
     * Each conclusion getter trims like getValue, while the matching setter writes the string
     * unchanged.
     */
    public String getConclusion1() {
        return mEtConclusion1.getText().toString().trim();
    }

    public void setConclusion1(String conclusion1) {
        mEtConclusion1.setText(conclusion1);
    }

    public String getConclusion2() {
        return mEtConclusion2.getText().toString().trim();
    }

    public void setConclusion2(String conclusion2) {
        mEtConclusion2.setText(conclusion2);
    }

    public String getConclusion3() {
        return mEtConclusion3.getText().toString().trim();
    }

    public void setConclusion3(String conclusion3) {
        mEtConclusion3.setText(conclusion3);
    }


}
