package com.zenbeza.colorimeter.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.colorimeter.R;

/**
 * Loading dialog that the user cannot close. Once shown, it stays up at least 2000 ms before
 * dismiss or cancel goes through.
 */
public class HttpDialog extends Dialog {
    Context mContext;
    String title;
    CancelInterface mCancelInterface;
    public HttpDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    public HttpDialog(Context context,String title) {
        super(context, R.style.CustomDialog);
        mContext = context;
        this.title = title;
    }

    public HttpDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    private void init() {
        setContentView(R.layout.dialog_black_hint);
        if (!TextUtils.isEmpty(title)) {
            TextView textView = findViewById(R.id.tv_load_hint);
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(false);
        // Consuming every key, Back included, means only code can close the dialog.
        setOnKeyListener((dialog, keyCode, event) -> true);
    }

    private long startTime;

    public void show() {
        startTime = System.currentTimeMillis();
        super.show();
    }

    public void dismiss() {

        long time = System.currentTimeMillis() - startTime;
        // Example: a dismiss 500 ms after show sleeps 1500 ms on the calling thread. A gap of zero
        // or less skips the wait.
        if (time < 2000 && time > 0) {
            try {
                Thread.sleep(2000 - time);
            } catch (InterruptedException e) {
            }
        }
        super.dismiss();
    }

    public void cancel() {
        long time = System.currentTimeMillis() - startTime;
        if (time < 2000 && time > 0) {
            try {
                Thread.sleep(2000 - time);
            } catch (InterruptedException e) {
            }
        }

        // The callback runs after the minimum-display wait and before the dialog is cancelled.
        if (mCancelInterface != null)
            mCancelInterface.onCancel();
        super.cancel();
    }

    public void setmCancelInterface(CancelInterface mCancelInterface) {
        this.mCancelInterface = mCancelInterface;
    }

    public   interface CancelInterface{
        void onCancel();
    }
}
