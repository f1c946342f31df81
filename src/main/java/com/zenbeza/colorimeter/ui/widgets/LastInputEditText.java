/*
 * Edit text that starts with its cursor after any initial text and logs every selection change.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenbeza.colorimeter.R;

public class LastInputEditText extends AppCompatEditText {


    public LastInputEditText(Context context) {
        this(context, null);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with the app's editTextStyle attribute as the
        // default style.
        this(context, attrs, R.attr.editTextStyle);
    }

    public LastInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setSelection(this.getText().length());
    }



    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Logs the selection start and end at error level under the tag sss.
        Log.e("sss",selStart+";"+selEnd);
    }
}
