/*
 * Shows a single-choice list for one device setting, picked by the integer "type" extra, and
 * writes the tapped item's value back into the device config. In initData, each type from 1 to 8
 * sets the title, takes that setting's option list from the config and finds the row whose value
 * equals the current setting. The click listener reads the same type again to pick which setter
 * receives the new value. Types 3 and 4 share the colour-difference list, 5 and 7 share the
 * light-source list, and 6 and 8 share the angle list. onDestroy passes the edited config back to
 * DeviceHelper.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mine.adapter.LightModelSelectAdapter
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_light_model_select.*

class LightModeSelectActivity : BaseActivity() {

    // Callers open this screen only through start, so the "type" key written here matches the key
    // read in initData.
    companion object {

        fun start(
            context: Context,
            type: Int
        ) {
            val intent = Intent(context, LightModeSelectActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_light_model_select
    }

    override fun initData() {
        // A missing extra gives -1, which falls to the else branch and an empty list.
        val type=intent.getIntExtra("type",-1)

        // Stays null when DeviceHelper has no config, so the list gets no adapter and taps do
        // nothing.
        var lightModelAdapter : LightModelSelectAdapter? = null
        val config = DeviceHelper.getDeviceConfig()
        if (config != null) {
            when (type) {
                1 -> {
                    setTitleName(R.string.light_mode)
                    // indexOfFirst returns -1 when the current value is not in the list, and that
                    // -1 is then passed on as the selected index.
                    val index = config.getLightModeConfig().dataList.indexOfFirst {
                        it.value == config.getLightMode()
                    }
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getLightModeConfig().dataList,
                            index
                        )
                }
                2 -> {
                    setTitleName(R.string.color_space)
                    // The adapter gets the list from a second getDataList(this) call, and that
                    // list is the one later read as adapter.list on click.
                    val index = config.getColorSpaceConfig().getDataList(this)
                        .indexOfFirst { it.value == config.getColorSpace() }
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getColorSpaceConfig().getDataList(this),
                            index
                        )
                }
                3 -> {
                    setTitleName(R.string.color_difference)
                    // Types 3 and 4 show the same options but match against different current
                    // values: getColorDifference here and getColorMeshDifference below.
                    val index =config.getColorDifferenceConfig().getDataList()
                        .indexOfFirst { it.value == config.getColorDifference() }

                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getColorDifferenceConfig().getDataList(),
                            index
                        )
                }
                4 -> {
                    setTitleName(R.string.color_mesh_formula)
                    val index = config.getColorDifferenceConfig().getDataList().indexOfFirst {
                        it.value == config.getColorMeshDifference()
                    }

                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getColorDifferenceConfig().getDataList(),
                            index
                        )
                }
                5 -> {
                    setTitleName(R.string.light_source_1)
                    // The light-source list serves both type 5 and type 7, and is compared with
                    // getLightSource1 here and getLightSource2 there.
                    val index =config.getLightSourceConfig().getDataList().indexOfFirst {
                        it.value == config.getLightSource1()
                    }
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getLightSourceConfig().getDataList(),
                            index
                        )
                }
                6 -> {

                    setTitleName(R.string.angle_1)
                    // The angle list serves types 6 and 8, matched against getAngle1 and getAngle2
                    // in turn.
                    val index = config.getAngleConfig().getDataList().indexOfFirst {
                        it.value == config.getAngle1()
                    }
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getAngleConfig().getDataList(),
                            index
                        )
                }
                7 -> {
                    setTitleName(R.string.light_source_2)
                    val index = config.getLightSourceConfig().getDataList().indexOfFirst {
                        it.value == config.getLightSource2()
                    }
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getLightSourceConfig().getDataList(),
                            index
                        )
                }
                8   -> {
                    setTitleName(R.string.angle_2)
                    val index = config.getAngleConfig().getDataList().indexOfFirst {
                        it.value == config.getAngle2()
                    }
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            config.getAngleConfig().getDataList(),
                            index
                        )
                }
                else->{
                    // Any type other than 1 to 8 gets an empty list, so no rows appear and no
                    // setter runs.
                    lightModelAdapter =
                        LightModelSelectAdapter(
                            mutableListOf())
                }
            }
        }
        mRvList.layoutManager = LinearLayoutManager(this@LightModeSelectActivity)
        // The divider height is 1sp converted to pixels and cut to an Int; at a scaled density of
        // 2.75 that gives 2.75, which becomes 2.
        mRvList.addItemDecoration(
            DefaultItemDecoration(
                -1, 0,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    1f,
                    resources.getDisplayMetrics()
                ).toInt()
            )
        )
        // The lambda captures the local lightModelAdapter, so it sees the adapter even though that
        // adapter is attached to the list only at the end of initData.
        mRvList.setOnItemClickListener { view, position ->
            var adapter=lightModelAdapter
            if (adapter!=null) {
                // Tapping the row that is already selected changes nothing and writes nothing.
                if (adapter.singleSelected == position) {
                    return@setOnItemClickListener
                }
                var savePosition = adapter.singleSelected
                adapter.singleSelected = position
                // Only the row that was selected before is redrawn, with a payload; the tapped row
                // is updated by hand below, where its tick is shown.
                adapter.notifyItemChanged(savePosition, "")
                var mIvTick = view.findViewById<View>(R.id.mIvTick)
                mIvTick.visibility = View.VISIBLE
                // The config is fetched again at tap time, and the new value goes into that
                // object.
                val config = DeviceHelper.getDeviceConfig()

                if (config != null) {
                    // The same type-to-setting mapping as in the when block above, so the value
                    // written matches the list on screen.
                    when (type) {

                        1 ->
                            config.setLightMode(adapter.list[position].value)
                        2 -> config.setColorSpace(adapter.list[position].value)
                        3 -> config.setColorDifference(adapter.list[position].value)
                        4 ->                             config.setColorMeshDifference(adapter.list[position].value)
                        5 ->                            config.setLightSource1(adapter.list[position].value)
                        6 ->                              config.setAngle1(adapter.list[position].value)
                        7 ->                               config.setLightSource2(adapter.list[position].value)
                        8 ->                             config.setAngle2(adapter.list[position].value)
                        else-> LightModelSelectAdapter(mutableListOf())
                    }

                }
            }

        }
        mRvList.adapter = lightModelAdapter
    }

    // Only on leaving does the config get handed back through setDeviceConfig, so every change
    // made on this screen passes through that setter together.
    override fun onDestroy() {
        super.onDestroy()
        if (DeviceHelper.getDeviceConfig() != null) {
            DeviceHelper.setDeviceConfig(DeviceHelper.getDeviceConfig())
        }
    }
}
