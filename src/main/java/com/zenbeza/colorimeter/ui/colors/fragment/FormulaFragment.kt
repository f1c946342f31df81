/*
 * Inflates the fragment_formula layout and adds no behavior of its own. newInstance passes no
 * arguments, so nothing is stored in the fragment's arguments.
 */
package com.zenbeza.colorimeter.ui.colors.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseFragment

class FormulaFragment : BaseFragment() {
    companion object {
        fun newInstance(): FormulaFragment = FormulaFragment()
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_formula, container, false)

    /**
     * Only forwards to the base class; no views are bound and no listeners are set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
