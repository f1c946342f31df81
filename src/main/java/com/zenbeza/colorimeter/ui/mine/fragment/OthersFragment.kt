/*
 * Shows and edits general device settings: the language, the sample measurement average count and
 * the four prefix parts of the sample code. onViewCreated wires the count and language rows and
 * caps the mEtTypeStart and mEtSampleStart fields at sampleNameStartLength characters. onResume
 * fills the count and the prefix fields and attaches watchers that write edits into the prefix
 * config object. A language pick and prefix edits change only the objects in memory until onStop
 * passes them to the DeviceHelper setters.
 */
package com.zenbeza.colorimeter.ui.mine.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.mine.activity.NumSettingActivity
import com.zenbeza.colorimeter.utils.SystemData

import com.zenbeza.colorimeter.ui.widgets.sheet.ActionSheet
import com.khoiron.actionsheets.callback.ActionSheetCallBack

class OthersFragment : BaseFragment() {
    companion object {
        fun newInstance() = OthersFragment()
    }

    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_others, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The count edited there is shown by onResume through getAvgTestNumber when this fragment
        // comes back.
        requireView().findViewById<LinearLayout>(R.id.mLlNumSetting).setOnClickListener {
            //样品测量平均次数设置
            NumSettingActivity.start(requireContext(), 1)
        }
        // This is read once when the view is made. If it is null, the language row keeps its
        // layout text, gets no click listener, and neither length cap is set.
        val deviceConfig = DeviceHelper.getDeviceConfig()
        deviceConfig?.let {
            requireView().findViewById<TextView>(R.id.mTvLanguage).text =
                SystemData.queryLanguage(it.language)
            //多语言选择
            val languageConfig = it.languageConfig
            // With one language or none there is nothing to choose, so the row gets no click
            // listener.
            if (languageConfig.dataList.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.mLlLanguage).setOnClickListener { _ ->
                    val actionSheet = ActionSheet(requireContext(), it.languageConfig.dataList)
                    actionSheet
                        .setTitle(getString(R.string.instrument_language))
                        .setCancelTitle(getString(R.string.cancel))
                        .setColorTitleCancel(Color.parseColor("#FF4081"))
                        .setColorTitle(Color.parseColor("#FF4081"))
                        .setColorData(Color.parseColor("#FF4081"))
                        .create(object : ActionSheetCallBack {
                            // This receives the chosen text and its position; only the text is
                            // used.
                            override fun data(data: String, position: Int) {
                                //设置语言
                                requireView().findViewById<TextView>(R.id.mTvLanguage).text = data
                                // queryLanguage maps the stored language to display text above and
                                // maps the picked text back to the stored value here. The change
                                // stays on this config object until onStop saves it.
                                it.language = SystemData.queryLanguage(data)
                            }
                        })
                }
            }
            //样品编号
            requireView().findViewById<EditText>(R.id.mEtTypeStart).apply {
                        //开头固定字符长度
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it.sampleNameStartLength))
                    }
            //样品编号-子类别编号
            requireView().findViewById<EditText>(R.id.mEtSampleStart).apply {
                        //开头固定字符长度
                        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it.sampleNameStartLength))
                    }

        }


    }

    override fun onResume() {
        super.onResume()
        // This is refreshed on each resume, so the shown count follows what DeviceHelper returns
        // after NumSettingActivity closes.
        requireView().findViewById<TextView>(R.id.mTvNumber).apply {
            text = DeviceHelper.getAvgTestNumber().toString()
        }
        // The prefix config is read and passed straight back to setPrefixConfig. When it is null,
        // both steps and all four fields below are skipped.
        val prefixConfig = DeviceHelper.getPrefixConfig()?.also { DeviceHelper.setPrefixConfig(it) }
        prefixConfig?.let {
            //样品编号-类别编码

            requireView().findViewById<EditText>(R.id.mEtTypeStart).apply {

                // setText runs before this resume's watcher is added, so filling the field does
                // not write back through that watcher.
                setText(it.type)
                // The value at resume time is kept as a fallback, so clearing the field leaves
                // type at that value instead of an empty string. Example: type is "AB", the user
                // types "ABC" and then deletes everything; type becomes "ABC" and then returns to
                // "AB".
                val codePrefix = it.type
                this.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        charSequence: CharSequence, start: Int, before: Int, count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable) {
                        it.type = if (TextUtils.isEmpty(editable))codePrefix else editable.toString()
                    }
                })
            }
            //样品编号-细分类别
            requireView().findViewById<EditText>(R.id.mEtSampleStart).apply {

                // Same pattern as type: fill the field, keep the resume-time value, and fall back
                // to it when the field is emptied.
                setText(it.sample)
                val samplePrefix = it.sample
                this.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        charSequence: CharSequence, start: Int, before: Int, count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable) {
                        it.sample= if (TextUtils.isEmpty(editable))samplePrefix else editable.toString()
                    }
                })
            }
            //样品编号-分样品
            requireView().findViewById<EditText>(R.id.mEtMeshStart).apply {

                // Unlike type and sample, mesh and colorCard get no length filter in
                // onViewCreated, so their length is not capped.
                setText(it.mesh)
                val meshPrefix = it.mesh
                this.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        charSequence: CharSequence, start: Int, before: Int, count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable) {
                        it.mesh = if (TextUtils.isEmpty(editable))meshPrefix else editable.toString()
                    }
                })
            }
            //样品编号-色卡
            requireView().findViewById<EditText>(R.id.mEtCardStart).apply {

                setText(it.colorCard)
                val cardPrefix = it.colorCard
                this.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence, start: Int, count: Int, after: Int
                    ) {

                    }

                    override fun onTextChanged(
                        charSequence: CharSequence, start: Int, before: Int, count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable) {
                        it.colorCard = if (TextUtils.isEmpty(editable))cardPrefix else editable.toString()
                    }
                })
            }

        }
    }

    /**
     * The save happens before super.onStop. The setters receive whatever getDeviceConfig and
     * getPrefixConfig return at this point, and each save is skipped when its getter returns null.
     */
    override fun onStop() {
        var config = DeviceHelper.getDeviceConfig()
        config?.let {
            DeviceHelper.setDeviceConfig(it)
        }
        var prefixConfig = DeviceHelper.getPrefixConfig()
        prefixConfig?.let {
            DeviceHelper.setPrefixConfig(it)
        }
        super.onStop()
    }

}
