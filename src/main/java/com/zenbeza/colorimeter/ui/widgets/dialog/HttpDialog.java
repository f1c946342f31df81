package com.zenbeza.colorimeter.ui.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.colorimeter.R;

/**
 * Loading dialog that the user cannot close. Once shown, it stays up at least 2000 ms before
 * dismiss or cancel goes through: an earlier call is carried out later on the main thread (timed,
 * as the delay is, on the uptime clock), or at once when its activity is finishing or destroyed.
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

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void show() {
        // A dismiss or cancel still waiting from an earlier show does not close this one.
        handler.removeCallbacksAndMessages(null);
        startTime = SystemClock.uptimeMillis();
        super.show();
    }

    public void dismiss() {

        long time = SystemClock.uptimeMillis() - startTime;
        // Example: a dismiss 500 ms after show is carried out 1500 ms later. A gap of zero or less
        // skips the wait.
        if (time < 2000 && time > 0 && !isClosing()) {
            handler.postDelayed(this::dismiss, 2000 - time);
            return;
        }
        super.dismiss();
    }

    public void cancel() {
        long time = SystemClock.uptimeMillis() - startTime;
        if (time < 2000 && time > 0 && !isClosing()) {
            handler.postDelayed(this::cancel, 2000 - time);
            return;
        }

        // The callback runs after the minimum-display wait and before the dialog is cancelled.
        if (mCancelInterface != null)
            mCancelInterface.onCancel();
        super.cancel();
    }

    private boolean isClosing() {
        return mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed());
    }

    public void setmCancelInterface(CancelInterface mCancelInterface) {
        this.mCancelInterface = mCancelInterface;
    }

    public   interface CancelInterface{
        void onCancel();
    }
}
