/*
 * Common setup for the app's screens. onCreate inflates the subclass layout, hides the action bar
 * and styles the status bar with ImmersionBar. It then registers the activity with AppManager and
 * EventBus, and only after that calls initData; onDestroy undoes both registrations. Touch
 * dispatch hides the soft keyboard when a press lands outside the focused EditText, and the title
 * helpers fill a shared title bar.
 */
package com.zenbeza.colorimeter.ui.base

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.utils.AppManager
import com.zenbeza.colorimeter.utils.IToast
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import org.simple.eventbus.EventBus

abstract class BaseActivity : RxAppCompatActivity() {
    protected abstract fun getContentLayout(): Int
    /**
     * Called once, last in onCreate, so views from getContentLayout already exist.
     */
    protected abstract fun initData()
    /**
     * Simple name of the runtime subclass, for example VersionDialogActivity; only subclasses may
     * reassign it.
     */
    var TAG: String = javaClass.simpleName
        protected set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentLayout())
        supportActionBar?.hide()
        val immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
        immersionBar.statusBarColor(R.color.white)
        immersionBar.autoDarkModeEnable(true)
        immersionBar.init()
        immersionBar.init()
        AppManager.getAppManager().addActivity(this)
        EventBus.getDefault().register(this)
        initData()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On a press, the focused view is checked before normal dispatch, so the keyboard hides
        // but the touch still reaches its target.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing consumes
        // them.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * Whether the touch falls outside the focused EditText, so the keyboard should be hidden
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Compares the touch with the EditText's window bounds, with edges counting as outside.
        // For a field at left 40, top 200, size 300x60, a touch at (100,230) keeps the keyboard
        // and one at (100,300) hides it. Any other focus returns false.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event!!.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    fun showToast(str: String) {
        IToast.show(this, str)
    }

    fun showToast(stringId: Int) {
        IToast.show(this, stringId)
    }

    /**
     * Needs mTxtTitle, mImgTitleLeft and mFLTitleBack in the layout. With back true, the icon is
     * set and tapping the frame finishes the screen; with false, neither is changed.
     */
    fun setTitleName(title: String, back: Boolean = true) {
        val mTxtTitle = findViewById<TextView>(R.id.mTxtTitle)
        mTxtTitle.text = title
        if (back) {
            findViewById<ImageView>(R.id.mImgTitleLeft).setImageResource(R.mipmap.ic_back)
            findViewById<FrameLayout>(R.id.mFLTitleBack)
                .setOnClickListener { finish() }
        }
    }

    fun setTitleName(stringId: Int, back: Boolean = true) {
        val mTxtTitle = findViewById<TextView>(R.id.mTxtTitle)
        mTxtTitle.text = getString(stringId)
        if (back) {
            findViewById<ImageView>(R.id.mImgTitleLeft).setImageResource(R.mipmap.ic_back)
            findViewById<FrameLayout>(R.id.mFLTitleBack)
                .setOnClickListener { finish() }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        AppManager.getAppManager().finishActivity(this)
        super.onDestroy()
    }
}
