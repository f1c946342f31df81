/*
 * Shows the connected instrument's measurement parameters as a list of selectable rows, and lets
 * the user change them by opening other screens. Tapping a row launches a selection activity. Most
 * rows go to LightModeSelectActivity with a code that matches the row tapped. The displayed values
 * come from DeviceHelper's current device config. They are read again on every resume, so a choice
 * made in another screen shows up when the user comes back. Rows for the second light source, the
 * second angle and the UV model are hidden when their config fields hold 255.
 */
package com.zenbeza.colorimeter.ui.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.mine.activity.CalculationCoefficientActivity
import com.zenbeza.colorimeter.ui.mine.activity.InstrumentSeriesSelectActivity
import com.zenbeza.colorimeter.ui.mine.activity.LightModeSelectActivity
import com.zenbeza.colorimeter.ui.mine.activity.UVModelActivity
import com.zenbeza.colorimeter.ui.widgets.SelectItemView
import com.zenbeza.colorimeter.utils.SystemData

class ParameterFragment : BaseFragment() {
    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_parameter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The series row only opens its selector while no BLE connection is active. While
        // connected, the tap does nothing.
        view.findViewById<SelectItemView>(R.id.mSeries).setOnClickListener {
            if (!MyApplication.instance.isBleConnected())
                InstrumentSeriesSelectActivity.start(requireContext())
        }
        view.findViewById<SelectItemView>(R.id.mLightMode).setOnClickListener {
            // Rows 1 to 8 share one activity, and the integer tells it which setting to present.
            // For example, the color space row passes 2 and the second angle row passes 8.
            LightModeSelectActivity.start(requireContext(), 1)
        }
        view.findViewById<SelectItemView>(R.id.mUvModel).setOnClickListener {
            UVModelActivity.start(requireContext())
        }
        view.findViewById<SelectItemView>(R.id.mColorSpace).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 2)
        }
        view.findViewById<SelectItemView>(R.id.mColorDifference).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 3)
        }
        view.findViewById<SelectItemView>(R.id.mColorMeshFormula).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 4)
        }
        view.findViewById<SelectItemView>(R.id.mLightSource1).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 5)
        }
        view.findViewById<SelectItemView>(R.id.mAngle1).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 6)
        }
        view.findViewById<SelectItemView>(R.id.mLightSource2).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 7)
        }
        view.findViewById<SelectItemView>(R.id.mAngle2).setOnClickListener {
            LightModeSelectActivity.start(requireContext(), 8)
        }
        view.findViewById<LinearLayout>(R.id.mCalculationCoefficient).setOnClickListener {
            CalculationCoefficientActivity.start(requireContext())
        }

        // With no device info, both labels are still formatted with an empty argument. This keeps
        // the string resource's text with a blank value in place of the model and serial number.
        if (DeviceHelper.getDeviceInfo() == null) {
            view.findViewById<SelectItemView>(R.id.mTvDeviceModel)
                .setKey(String.format(getString(R.string.model), ""))
            view.findViewById<SelectItemView>(R.id.mTvDeviceSerialNumber)
                .setKey(String.format(getString(R.string.sn), ""))
        } else {
            val info = DeviceHelper.getDeviceInfo()
            // getDeviceInfo is called a second time here, so its result is checked for null again
            // before its fields are read.
            if (info != null) {
                view.findViewById<SelectItemView>(R.id.mTvDeviceModel)
                    .setKey(String.format(getString(R.string.model), info.deviceModel))
                view.findViewById<SelectItemView>(R.id.mTvDeviceSerialNumber)
                    .setKey(String.format(getString(R.string.sn), info.deviceSerialNumber))
            }
        }
        // This runs together with the call in onResume so the rows are filled as soon as the view
        // exists.
        setVale()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the rows after returning from one of the selection activities started above.
        setVale()
    }

    private fun setVale() {
        // Without a device config, the method returns before touching any row. Values and
        // visibilities then stay as the layout or the last refresh left them.
        val deviceConfig = DeviceHelper.getDeviceConfig() ?: return
        requireView().findViewById<SelectItemView>(R.id.mSeries)
            .setValue(DeviceHelper.getDeviceInfo()?.deviceModel ?: "")
        requireView().findViewById<SelectItemView>(R.id.mAttribute)
            .setValue(
                getString(
                    if (deviceConfig.structure == 0) R.string.reflectance
                    else R.string.transmission
                )
            )
        requireView().findViewById<SelectItemView>(R.id.mLightMode)
            .setValue(SystemData.queryLightMode(deviceConfig.lightMode))
        requireView().findViewById<SelectItemView>(R.id.mColorSpace)
            .setValue(SystemData.queryColorSpace(requireContext(),deviceConfig.colorSpace))
        requireView().findViewById<SelectItemView>(R.id.mColorDifference)
            .setValue(SystemData.queryColorDifference(deviceConfig.colorDifference))
        requireView().findViewById<SelectItemView>(R.id.mColorMeshFormula)
            .setValue(SystemData.queryColorDifference(deviceConfig.colorMeshDifference))
        // The UV row is hidden only when both uv1 and uv2 are 255. For example, uv1 = 255 and uv2
        // = 0 leaves it visible.
        if (255 == deviceConfig.uv1 && 255 == deviceConfig.uv2) {
            requireView().findViewById<SelectItemView>(R.id.mUvModel).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<SelectItemView>(R.id.mUvModel).apply {
                visibility = View.VISIBLE
            }
        }
        requireView().findViewById<SelectItemView>(R.id.mLightSource1)
            .setValue(SystemData.queryLightSource(deviceConfig.lightSource1))
        // When hidden, the row's value is not updated, so it keeps whatever text it had before.
        if (255 == deviceConfig.lightSource2) {
            requireView().findViewById<SelectItemView>(R.id.mLightSource2).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<SelectItemView>(R.id.mLightSource2).visibility = View.VISIBLE
            requireView().findViewById<SelectItemView>(R.id.mLightSource2)
                .setValue(SystemData.queryLightSource(deviceConfig.lightSource2))
        }
        requireView().findViewById<SelectItemView>(R.id.mAngle1)
            .setValue(SystemData.queryAngle(deviceConfig.angle1))
        // The second angle row follows the same rule as the second light source: 255 hides it, and
        // any other value shows it with its looked-up text.
        if (255 == deviceConfig.angle2) {
            requireView().findViewById<SelectItemView>(R.id.mAngle2).apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<SelectItemView>(R.id.mAngle2).visibility = View.VISIBLE
            requireView().findViewById<SelectItemView>(R.id.mAngle2)
                .setValue(SystemData.queryAngle(deviceConfig.angle2))
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments. All displayed state is read from DeviceHelper
         * when the view is built and on each resume.
         */
        fun newInstance(): ParameterFragment {
            return ParameterFragment()
        }
    }
}
