package com.zenbeza.colorimeter.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenbeza.colorimeter.utils.IToast
import com.trello.rxlifecycle2.components.support.RxFragment

import org.simple.eventbus.EventBus

/**
 * Base of the app's fragments: the view comes from onCreateFragmentView, the fragment receives
 * its @Subscriber events from onCreate to onDestroy, and it is the lifecycle provider for
 * bindUntilEvent(this, FragmentEvent.DESTROY).
 */
abstract class BaseFragment : RxFragment() {
    protected abstract fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    var TAG: String = javaClass.simpleName
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = onCreateFragmentView(inflater, container, savedInstanceState)

    // A result can arrive after the fragment left its activity; then there is nowhere to show it.
    fun showToast(str: String) {
        context?.let { IToast.show(it, str) }
    }

    fun showToast(stringId: Int) {
        context?.let { IToast.show(it, stringId) }
    }

    override fun onDestroy() {
        // Undoes the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
