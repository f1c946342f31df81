/*
 * Shows the black and white calibration status of the device and opens the screens that run a
 * calibration or change its interval. onViewCreated only wires the four click targets. onResume
 * reads the device config from DeviceHelper each time and fills the view. For each colour, a flag
 * in the config decides whether the block is shown, and the whole days elapsed since the last
 * calibration decide between the next due time and a red timeout notice. Nothing is written back
 * to the config here.
 */
package com.zenbeza.colorimeter.ui.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.ui.base.BaseFragment
import com.zenbeza.colorimeter.ui.mine.activity.CalibrationActivity
import com.zenbeza.colorimeter.ui.mine.activity.NumSettingActivity
import com.zenbeza.colorimeter.utils.DateUtil

import java.util.Calendar

/**

 * @Description 校准页面

 */
class CalibrationFragment : BaseFragment() {

    companion object {
        fun newInstance() = CalibrationFragment()
    }


    override fun onCreateFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_calibration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The string passed to CalibrationActivity.start selects which calibration runs; the two
        // image buttons differ only in that argument.
        requireView().findViewById<ImageView>(R.id.mIvWhite).setOnClickListener {
            //白色校准
            CalibrationActivity.start(requireContext(), "white")
        }
        requireView().findViewById<ImageView>(R.id.mIvBlack).setOnClickListener {
            //黑色校准
            CalibrationActivity.start(requireContext(), "black")
        }
        // The integer passed to NumSettingActivity.start picks which value that screen edits: 2
        // here, 3 for black, and 1 in OthersFragment.
        requireView().findViewById<LinearLayout>(R.id.mLlWhiteDay).setOnClickListener {
            //白色校准天数设置
            NumSettingActivity.start(requireContext(), 2)
        }
        requireView().findViewById<LinearLayout>(R.id.mLlBlackDay).setOnClickListener {
            //黑色校准天数设置
            NumSettingActivity.start(requireContext(), 3)
        }
    }

    override fun onResume() {
        super.onResume()
        // This is read on every resume, not once, so values stored while the activities above were
        // open show on return. If the config or its calibrationConfig is null, the views keep
        // their layout defaults.
        var config = DeviceHelper.getDeviceConfig()
        config?.let {
            val calibrationConfig = it.calibrationConfig
            calibrationConfig?.let { config ->
                //是否使能黑色
                val black = config.isBlack
                // The black block and its day row are shown only when isBlack is exactly 15; any
                // other value hides both.
                if (15 == black) {
                    requireView().findViewById<ConstraintLayout>(R.id.mClBlack).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mLlBlackDay).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mTvBlackDay).apply {
                        text = "${config.blackDays} ${getString(R.string.day)}"
                    }

                    //检定时间
                    requireView().findViewById<TextView>(R.id.mTvBlackTime).apply {
                        // This first shows the last calibration time. The in-time branch
                        // overwrites it with the next due time, and the timeout branch keeps it
                        // and turns it red.
                        text = DateUtil.getToday(config.blackDate, "yyyy-MM-dd HH:mm:ss")
                    }
                    //检定是否结束
                    val cha = System.currentTimeMillis() - config.blackDate.time
                    //是否超时
                    if (cha / (1000 * 60 * 60 * 24) < config.blackDays) {
                        // Reached when the whole days elapsed, found by integer division of the
                        // millisecond gap by 86,400,000, are fewer than blackDays. Example: a
                        // calibration 2.9 days ago with blackDays 3 gives 2 < 3 and lands here,
                        // while 3.1 days ago gives 3, which is not below 3, and times out.
                        requireView().findViewById<TextView>(R.id.mTvBlackHint).text = getString(R.string.calibration_done)

                        var calCalendar = Calendar.getInstance().apply {
                            time = config.blackDate
                        }
                        // Adding to DATE moves by calendar days, so the due time keeps the
                        // calibration's clock time; 10:00 on the 1st plus 3 days is 10:00 on the
                        // 4th.
                        calCalendar.add(Calendar.DATE, config.blackDays)
                        requireView().findViewById<TextView>(R.id.mTvBlackTime).text = DateUtil.getToday(
                            calCalendar.time, "yyyy-MM-dd HH:mm:ss"
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.mTvBlackHint).text = getString(R.string.calibration_timeout)
                        requireView().findViewById<TextView>(R.id.mTvBlackHint).setTextColor(
                            resources.getColor(R.color.tv_red_A3)
                        )
                        requireView().findViewById<TextView>(R.id.mTvBlackTime).setTextColor(
                            resources.getColor(R.color.tv_red_A3)
                        )

                    }
                } else {
                    // GONE rather than INVISIBLE, so the hidden block takes no space.
                    requireView().findViewById<ConstraintLayout>(R.id.mClBlack).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.mLlBlackDay).visibility = View.GONE

                }

                //是否使能白色
                 val white = config.isWhite
                // Same rule as black: the white block appears only when isWhite equals 15.
                if (15 == white) {
                    requireView().findViewById<ConstraintLayout>(R.id.mClWhite).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mLlWhiteDay).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mTvWhiteDay).apply {
                        text = "${config.whiteDays} ${getString(R.string.day)}"
                    }

                    //检定时间
                    requireView().findViewById<TextView>(R.id.mTvWhiteTime).apply {
                        text = DateUtil.getToday(config.whiteDate, "yyyy-MM-dd HH:mm:ss")
                    }
                    //检定是否结束
                    val cha = System.currentTimeMillis() - config.whiteDate.time
                    //是否超时
                    if (cha / (1000 * 60 * 60 * 24) < config.whiteDays) {
                        requireView().findViewById<TextView>(R.id.mTvWhiteHint).text = getString(R.string.calibration_done)
                        //计算下次校准时间=传感器上次测量时间+校准间隔时间
                        var calCalendar = Calendar.getInstance().apply {
                            time = config.whiteDate
                        }
                        calCalendar.add(Calendar.DATE, config.whiteDays)
                        requireView().findViewById<TextView>(R.id.mTvWhiteTime).text = DateUtil.getToday(
                            calCalendar.time, "yyyy-MM-dd HH:mm:ss"
                        )
                    } else {
                        //超时
                        requireView().findViewById<TextView>(R.id.mTvWhiteHint).text = getString(R.string.calibration_timeout)
                        requireView().findViewById<TextView>(R.id.mTvWhiteHint).setTextColor(
                            resources.getColor(R.color.tv_red_A3)
                        )
                        requireView().findViewById<TextView>(R.id.mTvWhiteTime).setTextColor(
                            resources.getColor(R.color.tv_red_A3)
                        )

                    }
                } else {
                    // Hiding the white day row also removes the click target that opens its
                    // interval setting.
                    requireView().findViewById<ConstraintLayout>(R.id.mClWhite).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.mLlWhiteDay).visibility = View.GONE

                }

            }

        }
    }


}
