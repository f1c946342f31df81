/*
 * Formats dates and builds daily numbered record names from counters read through
 * PreferencesManager. The naming methods only read the counter; nothing here stores it. The number
 * restarts at 1 when the stored day string differs from today's yyyy.MM.dd.
 */
package com.zenbeza.colorimeter.utils

import android.content.Context
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.ReadCount
import com.zenbeza.colorimeter.entity.TestCount
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {

    /**
     * 格式化时间
     * @param time 时间，为空时取当前时间
     * @param format 格式
     * @return 时间
     */
    fun getToday(time: Date? = null, format: String = "yyyy.MM.dd HH.mm.ss"): String {
        // A new SimpleDateFormat is built on each call with the default locale; a null time means
        // now.
        val sdf = SimpleDateFormat(format)
        return sdf.format(time ?: Date())
    }

    /**
     * 格式化日期
     * @param time 时间，为空时取当前时间
     * @return 时间
     */
    fun getDateToString(time: Date? = null): String {
        val sdf = SimpleDateFormat("yyyy.MM.dd")
        return sdf.format(time ?: Date())
    }

    fun getTestName(mContext: Context): String {

        val count = PreferencesManager.getInstance(mContext).get(TestCount::class.java)

        // A matching day gives count + 1, otherwise 1, printed as three digits. For example, a
        // stored count of 4 gives the suffix -005.
        val num = if (count != null && getDateToString() == count.time) {
            count.count + 1
        } else 1

        return mContext.getString(R.string.test) + SimpleDateFormat("yyyyMMdd").format(Date()) + "-" + String.format(
            "%03d", num
        )
    }

    fun getReadDataName(mContext: Context): String {

        val count = PreferencesManager.getInstance(mContext).get(ReadCount::class.java)

        val num = if (count != null && getDateToString() == count.time) {
            count.count + 1
        } else 1

        return mContext.getString(R.string.read) + SimpleDateFormat("yyyyMMdd").format(Date()) + "-" + String.format(
            "%03d", num
        )
    }


    /**
     * 获取当天开始的时间
     */
    fun getDayBeginTime(): Long {
        // Today at 00:00:00.000 in the default time zone, as epoch milliseconds.
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.time.time
    }

    /**
     * 获取当天结束的时间
     */
    fun getDayEndTime(): Long {
        // The last millisecond of today, so a check with <= covers the whole day.
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        cal[Calendar.MILLISECOND] = 999
        return cal.time.time
    }
}
