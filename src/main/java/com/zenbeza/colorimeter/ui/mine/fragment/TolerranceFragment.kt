/*
 * Lets the user edit measurement tolerances and the pass and fail wording shown with results,
 * either on a fixed Lab panel or on a generic panel with up to five parameter rows for other color
 * spaces. Each time the fragment becomes visible, init reads the device config to pick the panel,
 * fills the fields from the stored tolerance list, the color-difference tolerance and the saved
 * result texts, and attaches TextWatchers. The watchers write each edit straight into in-memory
 * objects: the config's colorSpaceTolerance.list, which holds a negative and positive bound per
 * channel, and the labResult and colorDifferenceResult fields. Nothing is written back through
 * DeviceHelper until onStop saves the config and both result objects.
 */
package com.zenbeza.colorimeter.ui.mine.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zenbeza.colorimeter.Helper.DeviceHelper.Companion.getColorDifferenceResult
import com.zenbeza.colorimeter.Helper.DeviceHelper.Companion.getDeviceConfig
import com.zenbeza.colorimeter.Helper.DeviceHelper.Companion.getLabResult
import com.zenbeza.colorimeter.Helper.DeviceHelper.Companion.setColorDifferenceResult
import com.zenbeza.colorimeter.Helper.DeviceHelper.Companion.setDeviceConfig
import com.zenbeza.colorimeter.Helper.DeviceHelper.Companion.setLabResult
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.tolerance.ColorDifferenceResult
import com.zenbeza.colorimeter.entity.tolerance.LabResult
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.widgets.LabView
import com.zenbeza.colorimeter.ui.widgets.OthersView
import com.zenbeza.colorimeter.utils.ColorSpaceUtils
import com.zenbeza.colorimeter.utils.IPSectionFilter
import com.zenbeza.colorimeter.utils.SystemData
import kotlin.math.absoluteValue

/**
 * Holds the tolerance screen; the two result fields declared near the end are the working copies
 * that lab and colorDifference load and that onStop saves.
 */
class TolerranceFragment : BaseFragment() {


    override fun onCreateFragmentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tolerrance, container, false)
    }

    /**
     * Every branch calls requireView(), so this may only run once the view exists, which onResume
     * and onHiddenChanged guarantee. A null config and colorSpace 0 both lead to the Lab panel;
     * any other colorSpace switches to the generic panel. colorDifference runs last on every path,
     * but with a null config it only loads the pass and fail texts.
     */
    private fun init() {
        if (getDeviceConfig() == null) {
            lab()
        } else {
            getDeviceConfig()?.apply {
                if (colorSpace == 0) {
                    lab()
                } else {
                    // Only one of the two panels is visible at a time; lab() does the opposite
                    // swap.
                    requireView().findViewById<LinearLayout>(R.id.mColorSpaceLab).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.mColorSpaceOthers).visibility = View.VISIBLE
                    // The bean can be null, and the safe calls below then skip both the row
                    // visibility and the row setup.
                    val colorSpaceBean = ColorSpaceUtils.getColorSpaceBean(colorSpace)
                    // The parameter count decides how many of the five rows show, e.g. three
                    // parameters make rows 1 to 3 visible and hide rows 4 and 5. A null bean or a
                    // count outside 1 to 5 matches no branch, so the rows keep whatever visibility
                    // they had.
                    when (colorSpaceBean?.parameters?.size) {
                        1 -> {
                            requireView().findViewById<OthersView>(R.id.mViewOthers1).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers2).visibility = View.GONE
                            requireView().findViewById<OthersView>(R.id.mViewOthers3).visibility = View.GONE
                            requireView().findViewById<OthersView>(R.id.mViewOthers4).visibility = View.GONE
                            requireView().findViewById<OthersView>(R.id.mViewOthers5).visibility = View.GONE
                        }
                        2 -> {
                            requireView().findViewById<OthersView>(R.id.mViewOthers1).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers2).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers3).visibility = View.GONE
                            requireView().findViewById<OthersView>(R.id.mViewOthers4).visibility = View.GONE
                            requireView().findViewById<OthersView>(R.id.mViewOthers5).visibility = View.GONE
                        }
                        3 -> {
                            requireView().findViewById<OthersView>(R.id.mViewOthers1).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers2).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers3).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers4).visibility = View.GONE
                            requireView().findViewById<OthersView>(R.id.mViewOthers5).visibility = View.GONE
                        }
                        4 -> {
                            requireView().findViewById<OthersView>(R.id.mViewOthers1).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers2).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers3).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers4).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers5).visibility = View.GONE
                        }
                        5 -> {
                            requireView().findViewById<OthersView>(R.id.mViewOthers1).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers2).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers3).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers4).visibility = View.VISIBLE
                            requireView().findViewById<OthersView>(R.id.mViewOthers5).visibility = View.VISIBLE
                        }
                    }
                    // Each parameter owns a (-value, value) pair in the tolerance list
                    var mark = ""
                    // Parameter index i drives row i+1 and list slots 2i and 2i+1, e.g. index 2
                    // uses mViewOthers3, list[4] and list[5]. Parameters past the fifth match no
                    // branch and get no row.
                    colorSpaceBean?.parameters?.forEachIndexed { index, s ->
                        mark = "\u25B3$s"
                        when (index) {
                            0 -> {
                                requireView().findViewById<OthersView>(R.id.mViewOthers1)
                                    .setValue(mark)
                                // Only the magnitude of the upper bound is shown, since the lower
                                // bound is its negative. The captured value also serves as this
                                // row's fallback in the watcher below.
                                val value = colorSpaceTolerance.list[1].absoluteValue
                                // The field is filled before this row's watcher is attached, so
                                // this initial text does not trigger a write back into the list
                                // through it.
                                requireView().findViewById<OthersView>(R.id.mViewOthers1).etValue
                                    .setText(value.toString())
                                requireView().findViewById<OthersView>(R.id.mViewOthers1).etValue
                                    .addTextChangedListener(object : TextWatcher {
                                        override fun beforeTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            count: Int,
                                            after: Int
                                        ) {
                                        }

                                        override fun onTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            before: Int,
                                            count: Int
                                        ) {
                                        }

                                        override fun afterTextChanged(s: Editable?) {
                                            // Clearing the field, or leaving no number in it
                                            // ("."), restores the magnitude read when init ran,
                                            // not a fixed default. This differs from the Lab
                                            // rows, which reset to ±2.0.
                                            if (s.toString().toDoubleOrNull() == null) {
                                                colorSpaceTolerance.list[0] = -value
                                                colorSpaceTolerance.list[1] = value
                                            } else {
                                                // Typing "1.5" stores list[0] = -1.5 and list[1] =
                                                // 1.5.
                                                colorSpaceTolerance.list[0] = -s.toString()
                                                    .toDouble()
                                                colorSpaceTolerance.list[1] = s.toString()
                                                    .toDouble()
                                            }
                                        }

                                    })
                            }
                            1 -> {
                                requireView().findViewById<OthersView>(R.id.mViewOthers2)
                                    .setValue(mark)
                                // Second row works like the first, on slots 2 and 3, with the
                                // upper bound read from list[3].
                                val value = colorSpaceTolerance.list[3].absoluteValue
                                requireView().findViewById<OthersView>(R.id.mViewOthers2).etValue
                                    .setText(value.toString())
                                requireView().findViewById<OthersView>(R.id.mViewOthers2).etValue
                                    .addTextChangedListener(object : TextWatcher {
                                        override fun beforeTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            count: Int,
                                            after: Int
                                        ) {
                                        }

                                        override fun onTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            before: Int,
                                            count: Int
                                        ) {
                                        }

                                        override fun afterTextChanged(s: Editable?) {
                                            // Same fallback as the first row: text that is not a
                                            // number restores the magnitude read from list[3] when
                                            // init ran.
                                            if (s.toString().toDoubleOrNull() == null) {
                                                colorSpaceTolerance.list[2] = -value
                                                colorSpaceTolerance.list[3] = value
                                            } else {
                                                colorSpaceTolerance.list[2] = -s.toString()
                                                    .toDouble()
                                                colorSpaceTolerance.list[3] = s.toString()
                                                    .toDouble()
                                            }
                                        }

                                    })
                            }
                            2 -> {
                                requireView().findViewById<OthersView>(R.id.mViewOthers3)
                                    .setValue(mark)
                                // Third row: upper bound from list[5], writes to slots 4 and 5.
                                val value = colorSpaceTolerance.list[5].absoluteValue
                                requireView().findViewById<OthersView>(R.id.mViewOthers3).etValue
                                    .setText(value.toString())
                                requireView().findViewById<OthersView>(R.id.mViewOthers3).etValue
                                    .addTextChangedListener(object : TextWatcher {
                                        override fun beforeTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            count: Int,
                                            after: Int
                                        ) {
                                        }

                                        override fun onTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            before: Int,
                                            count: Int
                                        ) {
                                        }

                                        override fun afterTextChanged(s: Editable?) {
                                            // E.g. with list[5] = 0.8 at init, clearing this field
                                            // restores list[4] = -0.8 and list[5] = 0.8.
                                            if (s.toString().toDoubleOrNull() == null) {
                                                colorSpaceTolerance.list[4] = -value
                                                colorSpaceTolerance.list[5] = value
                                            } else {
                                                colorSpaceTolerance.list[4] = -s.toString()
                                                    .toDouble()
                                                colorSpaceTolerance.list[5] = s.toString()
                                                    .toDouble()
                                            }
                                        }

                                    })
                            }
                            3 -> {
                                requireView().findViewById<OthersView>(R.id.mViewOthers4)
                                    .setValue(mark)
                                // Fourth row: upper bound from list[7], writes to slots 6 and 7.
                                val value = colorSpaceTolerance.list[7].absoluteValue
                                requireView().findViewById<OthersView>(R.id.mViewOthers4).etValue
                                    .setText(value.toString())
                                requireView().findViewById<OthersView>(R.id.mViewOthers4).etValue
                                    .addTextChangedListener(object : TextWatcher {
                                        override fun beforeTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            count: Int,
                                            after: Int
                                        ) {
                                        }

                                        override fun onTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            before: Int,
                                            count: Int
                                        ) {
                                        }

                                        override fun afterTextChanged(s: Editable?) {
                                            if (s.toString().toDoubleOrNull() == null) {
                                                colorSpaceTolerance.list[6] = -value
                                                colorSpaceTolerance.list[7] = value
                                            } else {
                                                colorSpaceTolerance.list[6] = -s.toString()
                                                    .toDouble()
                                                colorSpaceTolerance.list[7] = s.toString()
                                                    .toDouble()
                                            }
                                        }

                                    })
                            }
                            4 -> {
                                requireView().findViewById<OthersView>(R.id.mViewOthers5)
                                    .setValue(mark)
                                // Fifth row: upper bound from list[9], writes to slots 8 and 9, so
                                // a five-parameter space needs a list of at least ten entries.
                                val value = colorSpaceTolerance.list[9].absoluteValue
                                requireView().findViewById<OthersView>(R.id.mViewOthers5).etValue
                                    .setText(value.toString())
                                requireView().findViewById<OthersView>(R.id.mViewOthers5).etValue
                                    .addTextChangedListener(object : TextWatcher {
                                        override fun beforeTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            count: Int,
                                            after: Int
                                        ) {
                                        }

                                        override fun onTextChanged(
                                            s: CharSequence?,
                                            start: Int,
                                            before: Int,
                                            count: Int
                                        ) {
                                        }

                                        override fun afterTextChanged(s: Editable?) {
                                            if (s.toString().toDoubleOrNull() == null) {
                                                colorSpaceTolerance.list[8] = -value
                                                colorSpaceTolerance.list[9] = value
                                            } else {
                                                colorSpaceTolerance.list[8] = -s.toString()
                                                    .toDouble()
                                                colorSpaceTolerance.list[9] = s.toString()
                                                    .toDouble()
                                            }
                                        }

                                    })
                            }
                        }
                    }
                }
            }
        }


        // Runs after either panel is set up, so the color-difference section is refreshed on every
        // visible transition.
        colorDifference()
    }

    /**
     * Sets up the Lab panel: channels L, a and b use tolerance slot pairs 0/1, 2/3 and 4/5, and
     * each channel has three editable result texts held in labResult.
     */
    private fun lab() {
        requireView().findViewById<LinearLayout>(R.id.mColorSpaceLab).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.mColorSpaceOthers).visibility = View.GONE
        // Each call reloads the working copy from getLabResult; the conclusion watchers below edit
        // this object and onStop saves it.
        labResult = getLabResult()
        val labL = requireView().findViewById<LabView>(R.id.mLabL)
        val labA = requireView().findViewById<LabView>(R.id.mLabA)
        val labB = requireView().findViewById<LabView>(R.id.mLabB)
        // When labResult is null, the conclusion fields are not filled and the watchers below
        // write nothing.
        labResult?.apply {
            labL.setConclusion1(l)
            labL.setConclusion2(greater_than_l)
            labL.setConclusion3(less_than_l)

            labA.setConclusion1(a)
            labA.setConclusion2(greater_than_a)
            labA.setConclusion3(less_than_a)

            labB.setConclusion1(b)
            labB.setConclusion2(greater_than_b)
            labB.setConclusion3(less_than_b)
        }

        // The value fields show the upper bounds at slots 1, 3 and 5. A null config or tolerance
        // leaves them with their previous text.
        getDeviceConfig()?.apply {
            val colorSpaceTolerance = colorSpaceTolerance
            if (colorSpaceTolerance != null) {
                labL.findViewById<EditText>(R.id.mEtLabValue)
                    .setText(colorSpaceTolerance.list[1].absoluteValue.toString())
                labA.findViewById<EditText>(R.id.mEtLabValue)
                    .setText(colorSpaceTolerance.list[3].absoluteValue.toString())
                labB.findViewById<EditText>(R.id.mEtLabValue)
                    .setText(colorSpaceTolerance.list[5].absoluteValue.toString())
            }
        }
        // Looks the config up again on every edit instead of capturing it, so the write goes to
        // whatever object getDeviceConfig returns at that moment; with a null config or tolerance
        // the edit is dropped.
        labL.findViewById<EditText>(R.id.mEtLabValue).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                getDeviceConfig()?.apply {
                    val colorSpaceTolerance = colorSpaceTolerance
                    if (colorSpaceTolerance != null) {
                        // An emptied field, or one not yet a number ("."), resets L to the fixed
                        // pair -2.0 and 2.0. Otherwise the typed magnitude is stored symmetrically,
                        // so "3" gives list[0] = -3.0 and list[1] = 3.0.
                        if (s.toString().toDoubleOrNull() == null) {
                            colorSpaceTolerance.list[0] = -2.0
                            colorSpaceTolerance.list[1] = 2.0
                        } else {
                            colorSpaceTolerance.list[0] = -s.toString().toDouble()
                            colorSpaceTolerance.list[1] = s.toString().toDouble()
                        }
                    }
                }
            }
        }
        )
        // Conclusion watchers for L. An emptied field falls back to the text from getLabResult
        // rather than to an empty string.
        labL.findViewById<EditText>(R.id.mEtLabConclusion1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // TextUtils.isEmpty treats a null Editable and an empty one alike.
                if (TextUtils.isEmpty(s)) {
                    labResult?.l = getLabResult().l
                } else {
                    labResult?.l = s.toString()
                }
            }
        }
        )
        // Greater-than text for L, with the same fallback to the stored value.
        labL.findViewById<EditText>(R.id.mEtLabConclusion2).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.greater_than_l = getLabResult().greater_than_l
                } else {
                    labResult?.greater_than_l = s.toString()
                }
            }
        }
        )
        // Less-than text for L, with the same fallback to the stored value.
        labL.findViewById<EditText>(R.id.mEtLabConclusion3).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.less_than_l = getLabResult().less_than_l
                } else {
                    labResult?.less_than_l = s.toString()
                }
            }
        }
        )
        // Channel a writes slots 2 and 3, with the same reset to -2.0 and 2.0 for text that is not
        // a number; e.g. "0.5" stores -0.5 and 0.5.
        labA.findViewById<EditText>(R.id.mEtLabValue).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                getDeviceConfig()?.apply {
                    val colorSpaceTolerance = colorSpaceTolerance
                    if (colorSpaceTolerance != null) {
                        if (s.toString().toDoubleOrNull() == null) {
                            colorSpaceTolerance.list[2] = -2.0
                            colorSpaceTolerance.list[3] = 2.0
                        } else {
                            colorSpaceTolerance.list[2] = -s.toString().toDouble()
                            colorSpaceTolerance.list[3] = s.toString().toDouble()
                        }
                    }
                }
            }
        }
        )
        // Text for channel a, restored from getLabResult when emptied.
        labA.findViewById<EditText>(R.id.mEtLabConclusion1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.a = getLabResult().a
                } else {
                    labResult?.a = s.toString()
                }
            }
        }
        )
        // Greater-than text for channel a.
        labA.findViewById<EditText>(R.id.mEtLabConclusion2).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.greater_than_a = getLabResult().greater_than_a
                } else {
                    labResult?.greater_than_a = s.toString()
                }
            }
        }
        )
        // Less-than text for channel a.
        labA.findViewById<EditText>(R.id.mEtLabConclusion3).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.less_than_a = getLabResult().less_than_a
                } else {
                    labResult?.less_than_a = s.toString()
                }
            }
        }
        )
        // Channel b writes slots 4 and 5 with the same rules as L and a.
        labB.findViewById<EditText>(R.id.mEtLabValue).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The write happens only when both the config and its tolerance are non-null;
                // otherwise the edit is dropped.
                getDeviceConfig()?.colorSpaceTolerance?.apply {
                    getDeviceConfig()?.colorSpaceTolerance?.apply {
                        if (s.toString().toDoubleOrNull() == null) {
                            list[4] = -2.0
                            list[5] = 2.0
                        } else {
                            list[4] = -s.toString().toDouble()
                            list[5] = s.toString().toDouble()
                        }
                    }
                }
            }
        }
        )
        // Text for channel b, restored from getLabResult when emptied.
        labB.findViewById<EditText>(R.id.mEtLabConclusion1).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.b = getLabResult().b
                } else {
                    labResult?.b = s.toString()
                }
            }
        }
        )
        // Greater-than text for channel b.
        labB.findViewById<EditText>(R.id.mEtLabConclusion2).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.greater_than_b = getLabResult().greater_than_b
                } else {
                    labResult?.greater_than_b = s.toString()
                }
            }
        }
        )
        // Less-than text for channel b.
        labB.findViewById<EditText>(R.id.mEtLabConclusion3).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    labResult?.less_than_b = getLabResult().less_than_b
                } else {
                    labResult?.less_than_b = s.toString()
                }
            }
        }
        )
    }

    /**
     * Fills the color-difference section: the name from the config's colorDifference code, the
     * numeric tolerance with its mirrored label, and the pass and fail texts kept in
     * colorDifferenceResult.
     */
    private fun colorDifference() {
        getDeviceConfig()?.apply {
            // The same string is shown in two TextViews, and its length sets the font size for
            // both.
            val queryColorDifference = SystemData.queryColorDifference(colorDifference)
            requireView().findViewById<TextView>(R.id.mTvColorDifference1).text =
                queryColorDifference
            requireView().findViewById<TextView>(R.id.mTvColorDifference2).text =
                queryColorDifference
            // Names longer than ten characters use the smaller size, e.g. an 11-character name
            // gets text_s13 and a 10-character one text_s15. COMPLEX_UNIT_PX is used because
            // getDimension returns pixels.
            if (queryColorDifference.length > 10) {
                requireView().findViewById<TextView>(R.id.mTvColorDifference1)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_s13)
                    )
                requireView().findViewById<TextView>(R.id.mTvColorDifference2)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_s13)
                    )
            } else {
                requireView().findViewById<TextView>(R.id.mTvColorDifference1)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_s15)
                    )
                requireView().findViewById<TextView>(R.id.mTvColorDifference2)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_s15)
                    )
            }

            // The field and its mirror label both start from the stored tolerance.
            requireView().findViewById<EditText>(R.id.mEtColorDifference)
                .setText(colorDifferenceTolerance.toString())

            requireView().findViewById<TextView>(R.id.mTvColorDifference).text =
                colorDifferenceTolerance.toString()
            // Assigning filters replaces any earlier filter array on the field. LengthFilter(5)
            // caps the input at five characters, e.g. "12.34"; IPSectionFilter is applied as well.
            requireView().findViewById<EditText>(R.id.mEtColorDifference).filters = arrayOf(
                InputFilter.LengthFilter(5),
                IPSectionFilter()
            )
            // Captured once here as the value to fall back to when the field is emptied.
            val mColorDifferenceTolerance = colorDifferenceTolerance
            requireView().findViewById<EditText>(R.id.mEtColorDifference)
                .addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            charSequence: CharSequence, i: Int, i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun onTextChanged(
                            charSequence: CharSequence, i: Int, i1: Int,
                            i2: Int
                        ) {
                        }

                        override fun afterTextChanged(editable: Editable) {
                            // Non-empty text is parsed and passed to setDifferenceToleranceValue;
                            // an emptied field passes the captured value, e.g. clearing a stored
                            // 1.5 re-applies 1.5.
                            setDifferenceToleranceValue(
                                if (!TextUtils.isEmpty(editable)) editable.toString()
                                    .toDouble() else mColorDifferenceTolerance
                            )
                            // The label mirrors the raw text, so it shows nothing while the field
                            // is empty even though the stored tolerance fell back to the captured
                            // value.
                            requireView().findViewById<TextView>(R.id.mTvColorDifference).text =
                                editable
                        }
                    })
        }
        // Reloaded on every call, so the fields below always start from the saved pass and fail
        // texts.
        colorDifferenceResult = getColorDifferenceResult()

        // With no result object, the pass and fail fields are neither filled nor watched.
        colorDifferenceResult?.apply {
            // Filled before the watcher is attached, so this text does not trigger this watcher.
            requireView().findViewById<EditText>(R.id.mEtColorDifferenceConclusion1).setText(pass)
            requireView().findViewById<EditText>(R.id.mEtColorDifferenceConclusion1).addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // An emptied field restores the saved pass text from getColorDifferenceResult
                // instead of storing an empty string.
                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s)) {
                        pass = getColorDifferenceResult().pass
                    } else {
                        pass = s.toString()
                    }
                }
            }
            )
            // The fail text follows the same pattern as the pass text.
            requireView().findViewById<EditText>(R.id.mEtColorDifferenceConclusion2).setText(fail)
            requireView().findViewById<EditText>(R.id.mEtColorDifferenceConclusion2).addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // An emptied field restores the saved fail text.
                override fun afterTextChanged(s: Editable?) {
                    if (TextUtils.isEmpty(s)) {
                        fail = getColorDifferenceResult().fail
                    } else {
                        fail = s.toString()
                    }
                }
            }
            )
        }
    }

    /**
     * Rebuilds the screen on every resume, once the view exists.
     */
    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Working copies edited by the watchers; they stay null until lab and colorDifference load
     * them, and onStop saves them only when non-null.
     */
    var labResult: LabResult? = null
    var colorDifferenceResult: ColorDifferenceResult? = null

    /**
     * Show and hide transactions do not call onResume, so the screen is rebuilt here whenever the
     * fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    /**
     * Saves the edits made while visible before calling super. The config is read again through
     * getDeviceConfig and saved, so the tolerance edits persist only if it returns the same object
     * the watchers changed.
     */
    override fun onStop() {
        getDeviceConfig()?.apply {
            // Saves the object returned by getDeviceConfig, including any changes the watchers
            // made to its colorSpaceTolerance.list.
            setDeviceConfig(this)
        }
        // The working copies are saved only when non-null, e.g. labResult stays null when the
        // generic panel was shown and is then not saved.
        labResult?.apply {
            setLabResult(this)
        }
        colorDifferenceResult?.apply {
            setColorDifferenceResult(this)
        }
        super.onStop()
    }

    companion object {
        /**
         * Takes no arguments; everything the screen shows comes from DeviceHelper when init runs.
         */
        fun newInstance() = TolerranceFragment()
    }
}
