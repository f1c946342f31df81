/*
 * Hosts the settings screen, where four tabs each pair with the fragment at the same index, and a
 * tab switch shows that fragment and hides the rest in one container. syncToInstrument sends the
 * DeviceHelper config to the instrument over Bluetooth and shows a progress dialog, which
 * eventSyncToDevice hides when the result event arrives. restoreDefault writes fixed defaults into
 * the config and the related stored settings. It then reruns onResume on the visible fragment,
 * tracked by index, so that fragment redraws.
 */
package com.zenbeza.colorimeter.ui.mine.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.PrefixConfig
import com.zenbeza.colorimeter.entity.tolerance.ColorDifferenceResult
import com.zenbeza.colorimeter.entity.tolerance.LabResult
import com.zenbeza.colorimeter.ui.base.BaseActivity
import com.zenbeza.colorimeter.ui.mine.fragment.CalibrationFragment
import com.zenbeza.colorimeter.ui.mine.fragment.OthersFragment
import com.zenbeza.colorimeter.ui.mine.fragment.ParameterFragment
import com.zenbeza.colorimeter.ui.mine.fragment.TolerranceFragment
import com.zenbeza.colorimeter.ui.widgets.dialog.HintDialog
import com.zenbeza.colorimeter.ui.widgets.dialog.HttpDialog

import kotlinx.android.synthetic.main.activity_test_setting.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class TestSettingActivity : BaseActivity()
{

    companion object
    {
        fun start(context: Context)
        {
            context.startActivity(Intent(context, TestSettingActivity::class.java))
        }
    }

    /**
     * Position of the fragment currently shown. Only onTabSelected sets it, and restoreDefault
     * reads it to refresh that fragment.
     */
    private var index = 0

    var position = 0

    /**
     * Filled in tab order (parameter, tolerance, calibration, others), so a tab's position is also
     * its fragment's index.
     */
    val mFragments = ArrayList<Fragment>()

    /**
     * Created on first use. syncToInstrument shows it and eventSyncToDevice hides it.
     */
    private val httpDialog by lazy { HttpDialog(this, getString(R.string.in_sync)) }

    override fun getContentLayout() = R.layout.activity_test_setting

    override fun initData()
    {
        setTitleName(R.string.setting)

        // The tabs are added before the fragments exist, and their order must match the order of
        // mFragments below.
        mTab.addTab(mTab.newTab())
        mTab.getTabAt(0)?.customView = getTabView(getString(R.string.parameter))

        mTab.addTab(mTab.newTab())
        mTab.getTabAt(1)?.customView = getTabView(getString(R.string.tolerrance))

        mTab.addTab(mTab.newTab())
        mTab.getTabAt(2)?.customView = getTabView(getString(R.string.calibration))

        mTab.addTab(mTab.newTab())
        mTab.getTabAt(3)?.customView = getTabView(getString(R.string.others))

        mTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener
        {
            override fun onTabReselected(tab: TabLayout.Tab?)
            {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?)
            {

            }

            override fun onTabSelected(tab: TabLayout.Tab?)
            {
                position = tab!!.position

                // The listener is attached before mFragments is filled, so a selection that
                // arrives earlier finds an empty list and is ignored instead of indexing out of
                // range.
                if (mFragments.size > position)
                {
                    val ft = supportFragmentManager.beginTransaction()
                    for (i in 0 until mFragments.size)
                    {
                        if (i == position)
                        {
                            index = i
                            ft.show(mFragments[i])
                        } else
                        {
                            ft.hide(mFragments[i])
                        }
                    }
                    // Allows a commit after state is saved; the show/hide change may then be lost
                    // on restore instead of throwing.
                    ft.commitAllowingStateLoss()
                }
            }
        })

        mFragments.add(ParameterFragment.newInstance())
        mFragments.add(TolerranceFragment.newInstance())
        mFragments.add(CalibrationFragment.newInstance())
        mFragments.add(OthersFragment.newInstance())

        // All four fragments stay attached to one container with only the first visible. Later tab
        // changes only toggle visibility, so each fragment keeps its state.
        supportFragmentManager.beginTransaction()
            .add(R.id.mFrameLayout, mFragments[0])
            .add(R.id.mFrameLayout, mFragments[1])
            .add(R.id.mFrameLayout, mFragments[2])
            .add(R.id.mFrameLayout, mFragments[3])
            .show(mFragments[0])
            .hide(mFragments[1])
            .hide(mFragments[2])
            .hide(mFragments[3])
            .commitAllowingStateLoss()

        // Selects the tab matching index, which is 0 here, so the tab strip and the visible
        // fragment agree.
        mTab.getTabAt(index)?.select()

        mTvSyncToInstrument.setOnClickListener { syncToInstrument() }

        mTvRestoreDefault.setOnClickListener { restoreDefault() }
    }

    private fun getTabView(title: String): View
    {
        val v = LayoutInflater.from(applicationContext).inflate(R.layout.tab_item, null)

        val mTv = v.findViewById<TextView>(R.id.mTv)
        mTv.text = title

        return v
    }

    private fun syncToInstrument()
    {
        // Without a Bluetooth connection nothing is sent, and a hint offers to open the device
        // list instead.
        if (MyApplication.instance.isBleConnected())
        {
            httpDialog.show()

            val config = DeviceHelper.getDeviceConfig()
            if (config != null)
            {
                // toCmd encodes the config as a command array, which is handed to the
                // application's sender. The outcome arrives later through eventSyncToDevice.
                val array = config.toCmd()

                MyApplication.instance.sendConfig(array)
            }
        } else
        {
            val dialog = HintDialog(this, getString(R.string.test_hint))
            dialog.show()

            dialog.onBtnConfirmClickListener = { BleListActivity.start(this)}
        }

    }

    /**
     * Receives the sync outcome posted under this tag and runs on the main thread because it
     * touches the dialog and toasts. A result of 0 means failure and 1 means success; any other
     * value only hides the dialog.
     */
    @Subscriber(tag = "sync_setting_to_device", mode = ThreadMode.MAIN)
    fun eventSyncToDevice(result: Int)
    {
        httpDialog.hide()

        when (result)
        {
            0 ->
            {
                showToast(R.string.sync_failed)
            }

            1 ->
            {
                showToast(R.string.sync_success)
            }
        }
    }

    private fun restoreDefault()
    {

        // Defaults are written into the config object. Fields checked for null below stay null, so
        // only the settings the config already carries are reset.
        val config = DeviceHelper.getDeviceConfig()
        if (config != null)
        {
            config.colorSpace = 0
            config.colorDifference = 0
            config.colorMeshDifference = 6

            config.lightSource1 = 4
            config.angle1 = 0

            config.lightSource2 = 0
            config.angle2 = 1

            // ColorSpace Tolerance
            config.colorSpaceTolerance.list.clear()
            // Five pairs of bounds, the 10 entries the instrument keeps, each reset to a lower
            // bound of -2.0 and an upper bound of 2.0.
            for (i in 0..4)
            {
                config.colorSpaceTolerance.list.add(-2.0)
                config.colorSpaceTolerance.list.add(2.0)
            }

            // ColorDifferent Tolerance
            config.setDifferenceToleranceValue(2.0)

            if (config.calibrationConfig != null)
            {
                config.calibrationConfig.whiteDays = 5
                config.calibrationConfig.blackDays = 15
            }

            if (config.din_lab99_k_ch != null) config.din_lab99_k_ch = 1.0

            // Each coefficient group is reset only when its first member is present. For example,
            // CMC gets l = 2.0 and c = 1.0, while every other coefficient gets 1.0.
            val coeff = config.coefficientConfig
            if (coeff != null)
            {
                if (coeff.e_94_kl != null)
                {
                    coeff.e_94_kl = 1.0
                    coeff.e_94_kc = 1.0
                    coeff.e_94_kh = 1.0
                }

                if (coeff.e_00_kl != null)
                {
                    coeff.e_00_kl = 1.0
                    coeff.e_00_kc = 1.0
                    coeff.e_00_kh = 1.0
                }

                if (coeff.e_cmc_l != null)
                {
                    coeff.e_cmc_l = 2.0
                    coeff.e_cmc_c = 1.0
                }

                if (coeff.e_bfd_l != null)
                {
                    coeff.e_bfd_l = 1.0
                    coeff.e_bfd_c = 1.0
                }
            }

        }

        // LAB Tolerance
        DeviceHelper.setLabResult(LabResult())

        // Color Difference Tolerance
        DeviceHelper.setColorDifferenceResult(ColorDifferenceResult())

        // Others
        val prefix = PrefixConfig()
        prefix.type = getString(R.string.type)
        prefix.sample = getString(R.string.sample)
        prefix.mesh = getString(R.string.mesh)
        prefix.colorCard = getString(R.string.color_no)
        DeviceHelper.setPrefixConfig(prefix)

        DeviceHelper.setAvgTestNumber(1)

        // Calls onResume directly on the fragment last shown so it rereads the reset values. The
        // LAB, difference, prefix and average settings above are reset even when the config is
        // null.
        mFragments.get(index).onResume()

    }

    override fun onDestroy()
    {
        // Dismissed before the activity is destroyed so the dialog does not stay attached to a
        // window that is going away.
        httpDialog.dismiss()
        super.onDestroy()
    }

}
