/*
 * Password field with a show/hide button. The constructor starts the text masked, and each click
 * on the button switches between masked and visible input types, tracked by mode, while swapping
 * the button icon. getText and getEditText expose the typed value.
 */
package com.zenbeza.colorimeter.ui.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbeza.colorimeter.R;

public class CustomizePasEditText extends LinearLayout implements View.OnClickListener {


    private EditText editText;
    private ImageView showButton;
    /**
     * 密码当前是否隐藏，点击后切换为明文显示
     */
    private boolean mode;

    public CustomizePasEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mode = true;
        LayoutInflater.from(context)
                .inflate(R.layout.layout_ppassword_edittext, this, true);
        editText = findViewById(R.id.et_view);
        showButton = findViewById(R.id.bt_show);
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showButton.setOnClickListener(this);
    }

    public void setEditTextHint(String tip){
        if(editText!=null){
            editText.setHint(tip);
        }
    }

    public String getText() {
        return editText.getText().toString();
    }
    @Override
    public void onClick(View v) {
        // Reacts only to the show button, which is the one view this listener is attached to.
        if(v.getId() == R.id.bt_show){
            if(mode){
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes, so
                // typing continues after the last character.
                editText.setSelection(editText.getText().length());
                showButton.setImageResource(R.mipmap.ic_password_open);
            }else{
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setSelection(editText.getText().length());
                showButton.setImageResource(R.mipmap.ic_password_hide);
            }
            // Flipped after the branch so that mode keeps matching what is now shown: true while
            // the text is masked.
            mode = !mode;
        }
    }

    public EditText getEditText() {
        return editText;
    }
}
