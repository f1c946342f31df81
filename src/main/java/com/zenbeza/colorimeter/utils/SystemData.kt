/*
 * Maps device setting indexes to display labels and decodes colorimeter measurement payloads for
 * the native routines in JNIUtils. Every measurement arrives as a hex string plus a type code:
 * type 240 is parsed as SpectrumData, while other types are either unpacked here into eight signed
 * fixed-point values or, for two-sample comparisons, handed to ColorSpaceData. The decoded arrays
 * go to JNIUtils, and the numbers that come back are printed through stringFormat, getParameterStr
 * or paramFormat. getParameterStr uses the same colorSpace numbering as queryColorSpaceParam. The
 * object holds no mutable state; coefficient config, Lab wording and decimal digits are read from
 * DeviceHelper on each call.
 */
package com.zenbeza.colorimeter.utils

import android.content.Context
import android.util.Log

import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.R
import com.zenbeza.colorimeter.entity.ColorSpaceData
import com.zenbeza.colorimeter.entity.SpectrumData
import com.zenbeza.colorimeter.ui.mpchart.SampleChartBean

import java.util.Locale
import kotlin.math.roundToInt

object SystemData {
    /**
     * String keys exposed as constants; callers match on the value, and several values differ from
     * their constant names (tag_get_device_settings holds "download_device_settings"), so search
     * by value when tracing a key.
     */
    const val tag_change_language = "tag_change_language"
    const val tag_get_device_settings = "download_device_settings"      //从设备获取设置
    const val tag_test_delete = "test_delete"
    const val tag_test_type_data_delete = "test_type_data_delete"
    const val tag_delete_input_record = "tag_delete_input_record"
    const val update_folder = "update_folder"
    const val tag_test_sample_data_delete = "test_sample_data_delete"//删除测试数据
    const val tag_set_color_card_2_type = "tag_set_color_card_2_type"
    const val tag_set_color_card_2_mesh = "tag_set_color_card_2_mesh"
    const val tag_test = "test"
    const val tag_test_time_out = "test_time_out"
    const val tag_test_record_set_data = "test_record_set_data"
    const val tag_data_read = "data_read"
    const val tag_download_favorite_folder = "download_favorite_folder"
    const val tag_refresh_favorite_folder = "tag_refresh_favorite_folder"
    const val refresh_my_folder = "refresh_my_folder"
    const val cancel_share_folder = "cancel_share_folder"
    const val update_mesh_folder = "update_mesh_folder"
    const val refresh_color_card_list = "refresh_color_card_list"
    const val tag_library_get = "get_slave_library"
    const val upload_library_to_slave = "upload_library_to_slave"
    const val update_mesh_record = "update_mesh_record"
    const val upload_folder = "upload_folder"
    const val tag_search_colors_folder = "tag_search_colors_folder"
    const val tag_sync_to_device = "sync_setting_to_device"
    const val tag_ble_connect_status = "tag_ble_connect_status"
    const val tag_update_folder_count = "tag_update_folder_count"
    const val tag_update_folder_card = "tag_update_folder_card"
    const val tag_change_main_tab = "change_main_tab"
    const val tag_update_user_info = "tag_update_user_info"
    /**
     * Log tag used by the Log.d calls below; the six-argument getColorSpaceParam overload writes
     * the same text as a literal instead.
     */
    const val TAG = "SystemData:"
    const val tag_read_data_set_type = "tag_read_data_set_type"
    const val tag_calibration = "Calibration"
    /**
     * Four UUIDs in the Bluetooth base form 0000xxxx-0000-1000-8000-00805f9b34fb. Both service
     * constants hold the same value, so notify and write share one service and differ only in fff1
     * versus fff2.
     */
    const val UUID_SERVICE_NOTIFY = "0000fff0-0000-1000-8000-00805f9b34fb"
    const val UUID_SERVICE_WRITE = "0000fff0-0000-1000-8000-00805f9b34fb"
    const val UUID_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb"
    const val UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb"
    /**
     * Index order is the contract: queryLightSource(Int) reads by position and
     * queryLightSource(String) returns the position, so inserting or reordering entries shifts
     * every stored index. For example, index 4 is "D65" and "F11(TL84/NBF)" is 16.
     */
    val lightSourceList = arrayListOf(
        "A", "C", "D50",
        "D55", "D65", "D75", "F1", "F2(CWF)", "F3", "F4", "F5", "F6", "F7(DLE)", "F8", "F9",
        "F10(TPL5)", "F11(TL84/NBF)", "F12(TL83/U30)"
    )
    /**
     * Position is the colorDifference index used elsewhere: getTypeAndSampleColorAberration picks
     * coefficients for 4 (ΔE*CMC(l:c)), 5 (ΔE*94), 6 (ΔE*00), 8 (ΔE*BFD) and 10 (ΔE*DIN99).
     */
    val colorDifferenceList = arrayOf(
        "ΔE*ab", "ΔE*ch", "ΔE*uv", "ΔE*HunterLab",
        "ΔE*CMC(l:c)", "ΔE*94", "ΔE*00", "ΔE*sRGB", "ΔE*BFD", "ΔE*FCMII", "ΔE*DIN99"
    )
    /**
     * Labels for geometry indexes 0 to 2, read only through queryGeometric.
     */
    private val geometricList = arrayOf("d/8", "45/0", "8/d")

    /**
     * Bounds-checked lookup: an index below 0 or at or above the table size returns an empty
     * string rather than throwing, e.g. 3 gives "" while 1 gives "45/0". The calibre and language
     * lookups below follow the same pattern.
     */
    fun queryGeometric(data: Int): String {
        return if (data > -1 && data < geometricList.size) {
            geometricList[data]
        } else ""
    }

    /**
     * calibreList is declared further down, but object properties are initialised when SystemData
     * is first loaded, so the array is populated before this can run; index 6 gives "40mm", 7
     * gives "".
     */
    fun queryCalibre(data: Int): String {
        return if (data > -1 && data < calibreList.size) {
            calibreList[data]
        } else ""
    }

    /**
     * Index to language name; 2 returns "English", anything outside 0 to 2 returns an empty
     * string.
     */
    fun queryLanguage(data: Int): String {
        return if (data > -1 && data < languageList.size) {
            languageList[data]
        } else ""
    }

    /**
     * Reverse of the Int overload using exact, case-sensitive equality; a name not in languageList
     * returns -1, so callers must check for it before using the result as an index.
     */
    fun queryLanguage(data: String): Int {
        return languageList.indexOf(data)
    }

    /**
     * Only the appearance string "0" is recognised and yields "ColorCat"; every other value,
     * including "00" or an empty string, returns an empty string.
     */
    fun queryDeviceModel(appearance: String): String {
        var model = ""
        when (appearance) {
            "0" -> model = "ColorCat"
        }
        return model
    }

    /**
     * Reads the colorSpaceArrays string resource on every call, so labels follow the Context's
     * current resources; an out-of-range index returns an empty string.
     */
    fun queryColorSpace(mContext: Context, data: Int): String {
        val colorList = mContext.resources.getStringArray(R.array.colorSpaceArrays);
        return if (data > -1 && data < colorList.size) {
            colorList[data]
        } else ""
    }

    /**
     * Index into colorDifferenceList, e.g. 6 gives "ΔE*00"; out-of-range indexes return an empty
     * string.
     */
    fun queryColorDifference(data: Int): String {
        return if (data > -1 && data < colorDifferenceList.size) {
            colorDifferenceList[data]
        } else ""
    }

    /**
     * Position to illuminant name, empty string when out of range; the inverse is the String
     * overload below.
     */
    fun queryLightSource(data: Int): String {
        return if (data > -1 && data < lightSourceList.size) {
            lightSourceList[data]
        } else ""
    }

    /**
     * Linear exact-match search returning the first matching position or -1; the name must include
     * any bracketed suffix, so "F2" returns -1 while "F2(CWF)" returns 7.
     */
    fun queryLightSource(data: String): Int {
        for (i in lightSourceList.indices){
            if (data == lightSourceList[i]){
                return i
            }
        }
        return -1
    }


    /**
     * Calibre and language labels, indexed from 0 by queryCalibre and both queryLanguage
     * overloads.
     */
    private val calibreList = arrayOf("3mm", "4mm", "6mm", "8mm", "11mm", "16mm", "40mm")
    private val languageList = arrayOf("简体中文", "繁体中文", "English")

    /**
     * Builds a six-character hex colour from the first three elements, two lowercase digits each,
     * with no leading '#'. The array must hold at least three values. Example: [10.2, 200.0,
     * 255.0] gives "0a", "c8", "ff" and so "0ac8ff".
     */
    fun getRgbTo16(rgbData: DoubleArray): String {
        val buffer = StringBuffer()
        for (i in 0..2) {
            // The clamp tests the truncated value while the else branch rounds, so 300.0 becomes
            // "ff" and 254.6 rounds to 255, also "ff".
            var s: String = if (rgbData[i].toInt() > 255) {
                Integer.toHexString(255)
            } else {
                Integer.toHexString(rgbData[i].roundToInt())
            }
            if (s.length < 2) { //add 0 for 2bit hex 颜色24位，rgb每位255 = ff，如果只有f就加0
                s = "0$s"
            }
            buffer.append(s)
        }
        return buffer.toString()
    }

    /**
     * 0 for bright backgrounds, 1 otherwise
     */
    fun isTextColor(rgbData: DoubleArray): Int {
        // Weighted brightness of the three values compared with 192. White (255, 255, 255) scores
        // 0.991 × 255 ≈ 252.7 and returns 0; black scores 0 and returns 1; grey 128 scores about
        // 126.8 and returns 1.
        return if ((0.299 * rgbData[0] + 0.578 * rgbData[1] + 0.114 * rgbData[2]) >= 192) {
            0
        } else {
            1
        }
    }

    fun stringFormat(value: Double,decimalDigits:Int = DeviceHelper.getDecimalDigits()): String {
        val s = String.format(
            Locale.US,
            "%." + decimalDigits + "f",
            value
        )
        // A result that rounds to zero, including negative zero, is replaced: -0.001 with 2 digits
        // formats as "-0.00", which equals 0.0, and the method returns "0.0". This branch yields
        // one decimal place whatever decimalDigits was, so 0.0 itself also comes back as "0.0"
        // rather than "0.00".
        if (s.toDouble() == 0.0) {
            return Math.abs(s.toDouble()).toString()
        }
        return s
    }

    //ColorSpace
    //search Color Space Param
    fun getColorSpaceParamString(
        colorType: Int,
        angle: Int,
        lightSource: Int,
        colorSpace: Int,
        data: String
    ): String {
        // Decodes the payload with the five-argument getColorSpaceParam, then labels it through
        // getParameterStr using the same colorSpace, so both must agree on how many values the
        // space yields.
        return getParameterStr(colorSpace, getColorSpaceParam(colorType, angle, lightSource, colorSpace,data))
    }

    /**
     * Formats every value with stringFormat, then picks a label layout by colorSpace; between one
     * and five values are printed, depending on the space. Ids with no case, such as 35, return an
     * empty string. The label text mirrors queryColorSpaceParam, so keep both in step when adding
     * a space.
     */
    fun getParameterStr(colorSpace: Int, list: DoubleArray): String {
        val templist = ArrayList<String>()
        val size = list.size
        for (i in 0 until size) {
            templist.add(stringFormat(list[i]))
        }
        // The array must be long enough for the chosen layout: three values for most spaces, four
        // for 8 to 12, five for 7, or an index exception follows. The eight-value arrays from the
        // non-spectrum decoding path cover every case.
        when (colorSpace) {
            0, 18, 19, 20, 21, 34 -> {
                return "L*:${templist[0]} a*:${templist[1]} b*:${templist[2]}"
            }
            1 -> {
                return "L*:${templist[0]} C*:${templist[1]} h*:${templist[2]}"
            }
            2 -> {
                return "L*:${templist[0]} u*:${templist[1]} v*:${templist[2]}"
            }
            3 -> {
                return "L:${templist[0]} a:${templist[1]} b:${templist[2]}"
            }
            4 -> {
                return "X:${templist[0]} Y:${templist[1]} Z:${templist[2]}"
            }
            5 -> {
                return "Y:${templist[0]} x:${templist[1]} y:${templist[2]}"
            }
            6 -> {
                return "R:${templist[0]} G:${templist[1]} B:${templist[2]}"
            }
            7 -> {
                return "L99:${templist[0]} a99:${templist[1]} b99:${templist[2]} C99:${templist[3]} h99:${templist[4]}"
            }
            8, 9, 10, 11, 12 -> {
                return "C:${templist[0]} M:${templist[1]} Y:${templist[2]} K:${templist[3]}"
            }
            13 -> {
                return "H:${templist[0]} V:${templist[1]} C:${templist[2]}"
            }
            14 -> {
                return "Ref:${templist[0]}"
            }
            15 -> {
                return "OTR:${templist[0]}"
            }
            16 -> {
                return "My:${templist[0]} dM:${templist[1]} Mc:${templist[2]}"
            }
            17 -> {
                return "E313-10:${templist[0]} D1925:${templist[1]}"
            }
            22 -> {
                return "Taube:${templist[0]}"
            }
            23 -> {
                return "Berger:${templist[0]}"
            }
            24 -> {
                return "Tappi:${templist[0]}"
            }
            25 -> {
                return "Cros:${templist[0]}"
            }
            26 -> {
                return "Stephansen:${templist[0]}"
            }
            27 -> {
                return "WI:${templist[0]} Tint:${templist[1]}"
            }
            28 -> {
                return "Hunter:${templist[0]}"
            }
            29, 30, 31 -> {
                return "W:${templist[0]} Tint:${templist[1]}"
            }
            32 -> {
                return "R457:${templist[0]}"
            }
            33 -> {
                return "GB/T17644白度:${templist[0]}"
            }
        }
        return ""
    }


    /**
     * Converts a measurement to values for a colour space. With colorType 240 the hex is parsed as
     * SpectrumData and the native routine computes the values for angle, light source and
     * colorSpace. Otherwise the payload already holds the values and is unpacked here into eight
     * numbers, whatever colorSpace is.
     */
    fun getColorSpaceParam(
        colorType: Int,
        angle: Int,
        lightType: Int,
        colorSpace: Int,
        data: String
    ): DoubleArray {
        Log.d(
            TAG,
            "get Color Space Param = colorType=" + colorType.toByte() + " lightSource=" + lightType.toByte() + " colorSpace= " + colorSpace.toByte() + " "
        );
        val list = ArrayList<Double>()
        if (240 == colorType) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(data)).dataList
            return JNIUtils.getXxUseSpectrum(
                dataList.toDoubleArray(),
                (angle).toByte(),
                lightType.toByte(),
                colorSpace.toByte()
            )
        } else {
            // The non-spectrum payload is eight 4-byte groups, so hexStr2bytes must yield at least
            // 32 bytes (64 hex characters) or the indexing below throws.
            val colorData = ByteUtils.hexStr2bytes(data)

            for (index in 0..7) {
                // A group of four 0xFF bytes is not parsed; it is stored as 255.0 and the loop
                // moves to the next group.
                val colorString = if (255.toByte() == colorData[4 * index] && 255.toByte() == colorData[4 * index + 1]
                    && 255.toByte() == colorData[4 * index + 2] && 255.toByte() == colorData[4 * index + 3]
                ) {
                    list.add(255.0)
                    continue
                } else if (0.toByte() != colorData[4 * index]) {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )
                } else {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )
                }
                // a non-zero first byte marks a negative value
                if (0.toByte() != colorData[4 * index]) {
                    // The magnitude is bytes 1 to 3 read as hex digits and divided by 10000.
                    // Example: 00 01 86 A0 gives 0x0186A0 = 100000, so 10.0; 01 00 27 10 gives
                    // 10000 with a non-zero first byte, so -1.0.
                    list.add(-colorString.toInt(16) / 10000.0)
                } else {
                    list.add(colorString.toInt(16) / 10000.0)
                }
            }
            Log.d(TAG, "parse Color Space Param = " + list.toList().toString());
            return list.toDoubleArray()
        }
    }

    /**
     * Same decoding as the five-argument overload, with colorSpace as the first parameter; only
     * the spectrum branch passes colorSpace on. The two overloads are told apart by argument
     * count, so a call with six arguments lands here.
     */
    fun getColorSpaceParam(
        colorSpace: Int,
        colorType: Int,
        angle: Int,
        lightType: Int,
        dataColorSpace: Int,
        data: String
    ): DoubleArray {
        // Logs at error level under a literal tag equal to TAG, unlike the debug logging of the
        // five-argument overload.
        Log.e(
            "SystemData:",
            "get Color Space Param = colorType=" + colorType.toByte() + " lightSource=" + lightType.toByte() + " colorSpace= " + colorSpace.toByte() + " "
        );
        val list = ArrayList<Double>()
        if (240 == colorType) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(data)).dataList
            return JNIUtils.getXxUseSpectrum(
                dataList.toDoubleArray(),
                (angle).toByte(),
                lightType.toByte(),
                colorSpace.toByte()
            )
        } else {
            // Needs the same 32-byte, eight-group payload as the other overload; the per-group
            // rules are identical.
            val colorData = ByteUtils.hexStr2bytes(data)

            for (index in 0..7) {
                val colorString = if (255.toByte() == colorData[4 * index] && 255.toByte() == colorData[4 * index + 1]
                    && 255.toByte() == colorData[4 * index + 2] && 255.toByte() == colorData[4 * index + 3]
                ) {
                    list.add(255.0)
                    continue
                } else if (0.toByte() != colorData[4 * index]) {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )
                } else {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )
                }
                if (0.toByte() != colorData[4 * index]) {
                    list.add(-colorString.toInt(16) / 10000.0)
                } else {
                    list.add(colorString.toInt(16) / 10000.0)
                }
            }
            Log.d(TAG, "parse Color Space Param = " + list.toList().toString());
            return list.toDoubleArray()
        }
    }


    /**
     * Returns Munsell results as strings. For colorType 240 the list holds the single string
     * produced by the native spectrum routine; otherwise it holds the eight decoded payload values
     * converted with Double.toString, not stringFormat, so they keep full precision, for example
     * "10.0" or "-1.0".
     */
    fun getMunsellColorSpaceParam(
        colorType: Int,
        angle: Int,
        lightType: Int,
        data: String
    ): List<String> {
        val list = ArrayList<String>()
        if (240 == colorType) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(data)).dataList
            list.add(
                JNIUtils.GetMunsellUseSpectrum(
                    dataList.toDoubleArray(),
                    angle.toByte(),
                    lightType.toByte()
                )
            )
        } else {
            val colorData = ByteUtils.hexStr2bytes(data)
            for (index in 0..7) {
                val colorString = if (255.toByte() == colorData[4 * index] && 255.toByte() == colorData[4 * index + 1]
                    && 255.toByte() == colorData[4 * index + 2] && 255.toByte() == colorData[4 * index + 3]
                ) {
                    // An all-0xFF group becomes the text "255.0", matching the 255.0 used by the
                    // numeric decoders.
                    list.add(255.0.toString())
                    continue
                } else {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )

                }

                if (0.toByte() != colorData[4 * index]) {
                    list.add((-colorString.toInt(16) / 10000.0).toString())
                } else {
                    list.add((colorString.toInt(16) / 10000.0).toString())
                }
            }
            Log.d(TAG, "parse Color Space Param = " + list.toList().toString());
        }
        return list
    }

    /**
     * 色差
     */
    fun getTypeAndSampleColorAberration(
        typeData: String,
        typeDataType: Int,
        sampleData: String,
        sampleDataType: Int,
        observer: Int,
        light_type: Int,
        colorDifference: Int
    ): String {
        // Weighting factors default to 1.0 and stay there when there is no device config, when a
        // coefficient is null, or for formulas with no case below, such as 0 (ΔE*ab). Only the
        // factors listed per formula are replaced, so CMC and BFD keep kH at 1.0 and DIN99 sets
        // only kL.
        val config = DeviceHelper.getDeviceConfig()
        var kL: Double = 1.0
        var kC: Double = 1.0
        var kH: Double = 1.0
        if (null != config) {
            val coefficientConfig = config.coefficientConfig
            when (colorDifference) {
                4 -> {        //CMC
                    kL = coefficientConfig.e_cmc_l ?: 1.0
                    kC = coefficientConfig.e_cmc_c ?: 1.0
                }
                5 -> {         //ΔE*94
                    kL = coefficientConfig.e_94_kl ?: 1.0
                    kC = coefficientConfig.e_94_kc ?: 1.0
                    kH = coefficientConfig.e_94_kh ?: 1.0
                }
                6 -> {      //ΔE*00
                    kL = coefficientConfig.e_00_kl ?: 1.0
                    kC = coefficientConfig.e_00_kc ?: 1.0
                    kH = coefficientConfig.e_00_kh ?: 1.0
                }
                8 -> {  //BFD
                    kL = coefficientConfig.e_bfd_l ?: 1.0
                    kC = coefficientConfig.e_bfd_c ?: 1.0
                }
                10 -> {   //DIN99
                    // DIN99 takes its single factor from the config itself rather than from
                    // coefficientConfig.
                    kL = config.din_lab99_k_ch ?: 1.0
                }
            }
        }
        var dataF: DoubleArray
        // Standard and sample are decoded independently by their own type, so a spectrum can be
        // compared with a colour-space record; the native call receives both type codes alongside
        // the arrays.
        if (240 == typeDataType) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(typeData)).dataList
            dataF = dataList.toDoubleArray()
        } else {
            dataF = ColorSpaceData(ByteUtils.hexStr2bytes(typeData)).toList().toDoubleArray()
        }
        var dataS: DoubleArray
        if (240 == sampleDataType) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(sampleData)).dataList
            dataS = dataList.toDoubleArray()
        } else {
            dataS = ColorSpaceData(ByteUtils.hexStr2bytes(sampleData)).toList().toDoubleArray()
        }
        // The native result is formatted with the device's decimal digits, so a difference that
        // rounds to zero comes back as "0.0".
        return stringFormat(
            JNIUtils.getTwoColorAberration(
                dataF,
                dataS,
                observer.toByte(),
                light_type.toByte(),
                typeDataType.toByte(),
                sampleDataType.toByte(),
                colorDifference.toByte(),
                kL,
                kC,
                kH
            )
        );
    }

    /**
     * 搜索颜色空间参数
     */
    fun queryColorSpaceParam(colorSpace: Int): List<String> {
        // Returns the column labels for a colour space in the same order and wording as
        // getParameterStr; an unknown id yields an empty list. The list length gives the number of
        // values per space: 3 for space 0, 4 for 8 to 12, 5 for 7, 1 for 14.
        val list = ArrayList<String>()
        when (colorSpace) {
            0, 18, 19, 20, 21, 34 -> {
                list.add("L*")
                list.add("a*")
                list.add("b*")
            }
            1 -> {
                list.add("L*")
                list.add("C*")
                list.add("h*")
            }
            2 -> {
                list.add("L*")
                list.add("u*")
                list.add("v*")
            }
            3 -> {
                list.add("L")
                list.add("a")
                list.add("b")
            }
            4 -> {
                list.add("X")
                list.add("Y")
                list.add("Z")
            }
            5 -> {
                list.add("Y")
                list.add("x")
                list.add("y")
            }
            6 -> {
                list.add("R")
                list.add("G")
                list.add("B")
            }
            7 -> {
                list.add("L99")
                list.add("a99")
                list.add("b99")
                list.add("C99")
                list.add("h99")
            }
            8, 9, 10, 11, 12 -> {
                list.add("C")
                list.add("M")
                list.add("Y")
                list.add("K")
            }
            13 -> {
                list.add("H")
                list.add("V")
                list.add("C")
            }
            14 -> {
                list.add("Ref")
            }
            15 -> {
                list.add("OTR")
            }
            16 -> {
                list.add("My")
                list.add("dM")
                list.add("Mc")
            }
            17 -> {
                list.add("E313-10")
                list.add("D1925")
            }
            22 -> {
                list.add("Taube")
            }
            23 -> {
                list.add("Berger")
            }
            24 -> {
                list.add("Tappi")
            }
            25 -> {
                list.add("Cros")
            }
            26 -> {
                list.add("Stephansen")
            }
            27 -> {
                list.add("WI")
                list.add("Tint")
            }
            28 -> {
                list.add("Hunter")
            }
            29, 30, 31 -> {
                list.add("W")
                list.add("Tint")
            }
            32 -> {
                list.add("R457")
            }
            33 -> {
                list.add("GB/T17644白度")
            }
        }
        return list
    }


    /**
     * Describes one difference value against its tolerance. When the config's colorSpace is 0, or
     * there is no config, the text comes from DeviceHelper's Lab wording for index 0 (L), 1 (a) or
     * 2 (b); otherwise it is simply the pass or fail string.
     */
    fun getDiffResultDes(index: Int, inputValue: Double, toleranceValue: Double): String {
        var des = ""
        var isLab = 0
        val config = DeviceHelper.getDeviceConfig()
        if (null != config) {
            isLab = config.colorSpace
        }
        if (0 == isLab) {
            val labResult = DeviceHelper.getLabResult()
            // Magnitudes are compared, and equality counts as within tolerance. Example: index 1,
            // input -1.5, tolerance 1.0 exceeds and is negative, giving less_than_a; input 1.0
            // with tolerance 1.0 gives labResult.a. Any index other than 0 to 2 leaves the empty
            // string.
            if (Math.abs(inputValue) > Math.abs(toleranceValue)) {
                when (index) {
                    0 -> {
                        des = if (inputValue > 0) labResult.greater_than_l else labResult.less_than_l
                    }
                    1 -> {
                        des = if (inputValue > 0) labResult.greater_than_a else labResult.less_than_a
                    }
                    2 -> {
                        des = if (inputValue > 0) labResult.greater_than_b else labResult.less_than_b
                    }
                }
            } else {
                when (index) {
                    0 -> {
                        des = labResult.l
                    }
                    1 -> {
                        des = labResult.a
                    }
                    2 -> {
                        des = labResult.b
                    }
                }
            }
        } else {
            // The same strict comparison decides pass or fail; both strings come from the
            // application's resources.
            if (Math.abs(inputValue) > Math.abs(toleranceValue)) {
                des = MyApplication.instance.getString(R.string.fail)
            } else {
                des = MyApplication.instance.getString(R.string.pass)
            }
        }
        return des
    }

    /**
     * Builds chart points: each value is multiplied by 100 and labelled with a wavelength starting
     * at 400 in steps of 10. An empty list gives an empty result.
     */
    fun getWaveList(dataList: List<Double>): ArrayList<SampleChartBean> {
        val waveList = ArrayList<SampleChartBean>()
        val size = dataList.size
        for (i in 0 until size) {
            val sampleChartBean = SampleChartBean()
            sampleChartBean.measureValue = dataList[i] * 100
            // The wavelength comes from position only, so the list must start at 400: 31 entries
            // span "400" to "700", and value 0.45 at index 5 plots 45.0 at "450".
            sampleChartBean.waveValue = "" + (400 + i * 10)
            waveList.add(sampleChartBean)
        }
        return waveList
    }

    /**
     * Produces the RGB values used by getRGB16String. Spectra go to the native spectrum routine
     * with fixed angle, light and space arguments, so the colorSpace parameter is not used on that
     * path; other payloads are unpacked as eight values and converted from colorSpace to RGB
     * natively.
     */
    fun getRGB16(colorType: Int, colorSpace: Int, data: String): DoubleArray {
        var valueToDouble = DoubleArray(0)
        if (240 == colorType) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(data)).dataList
            return JNIUtils.getXxUseSpectrum(
                dataList.toDoubleArray(),
                0.toByte(),
                4.toByte(),
                6.toByte()
            )
        } else {
            val valueArr = ArrayList<Double>()
            val colorData = ByteUtils.hexStr2bytes(data)

            // Same 255.0 substitution and fixed-point decoding as getColorSpaceParam; all eight
            // values, not just three, are passed to the converter.
            for (index in 0..7) {
                val colorString = if (255.toByte() == colorData[4 * index] && 255.toByte() == colorData[4 * index + 1]
                    && 255.toByte() == colorData[4 * index + 2] && 255.toByte() == colorData[4 * index + 3]
                ) {
                    valueArr.add(255.0)
                    continue
                } else if (0.toByte() != colorData[4 * index]) {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )
                } else {
                    ByteUtils.toHexString(
                        ByteUtils.subBytes(
                            colorData,
                            4 * index + 1,
                            3
                        )
                    )
                }
                if (0.toByte() != colorData[4 * index]) {
                    valueArr.add(-colorString.toInt(16) / 10000.0)
                } else {
                    valueArr.add(colorString.toInt(16) / 10000.0)
                }
            }
            valueToDouble = JNIUtils.getOthersToRGB(valueArr.toDoubleArray(),colorSpace)
        }
        return valueToDouble
    }

    /**
     * Chains getRGB16 into getRgbTo16, e.g. (255, 128, 0) becomes "ff8000"; the converted array
     * must hold at least three values.
     */
    fun getRGB16String(colorType: Int, colorSpace: Int, data: String): String {
        val rgb16 = getRGB16(colorType, colorSpace, data)
        return getRgbTo16(rgb16)
    }



    /**
     * Formats one parameter with precision chosen by its position and colour space. Indexes 1 to 4
     * with colorSpace 8 to 12 double the device's decimal digits, as do indexes 2 and 3 with
     * colorSpace 5; everything else uses the default. Example with 2 digits: colorSpace 5, index
     * 2, 0.312734 gives "0.3127", while index 1 of the same space gives two places.
     */
    fun paramFormat(index: Int, colorSpace: Int, value: Double): String {
        // Values above 16777215 return an empty string before any formatting; the 255.0 decoded
        // from all-0xFF groups is below this bound and still prints.
        if (value > 16777215){
            return ""
        }
        when (index) {
            1 -> {                //l
                when (colorSpace) {
                    8, 9, 10, 11, 12 -> {
                        return stringFormat(value, DeviceHelper.getDecimalDigits() * 2)
                    }
                    else -> {
                        return stringFormat(value)
                    }
                }
            }
            2 -> {                //a
                when (colorSpace) {
                    8, 9, 10, 11, 12 -> {
                        return stringFormat(value, DeviceHelper.getDecimalDigits() * 2)
                    }
                    5 -> {
                        return stringFormat(value, DeviceHelper.getDecimalDigits() * 2)
                    }
                    else -> {
                        return stringFormat(value)
                    }
                }
            }
            3 -> {
                when (colorSpace) {
                    8, 9, 10, 11, 12 -> {
                        return stringFormat(value, DeviceHelper.getDecimalDigits() * 2)
                    }
                    5 -> {
                        return stringFormat(value, DeviceHelper.getDecimalDigits() * 2)
                    }
                    else -> {
                        return stringFormat(value)
                    }
                }
            }
            4 -> {
                when (colorSpace) {
                    8, 9, 10, 11, 12 -> {
                        return stringFormat(value, DeviceHelper.getDecimalDigits() * 2)
                    }
                    else -> {
                        return stringFormat(value)
                    }
                }
            }
            else -> {
                    // Index 0 and any index above 4 fall back to the default digit count.
                    return  stringFormat(value)

            }
        }
    }

    /**
     * Decodes standard and sample by their own type codes, spectrum for 240 and ColorSpaceData
     * otherwise, and returns the native result bytes unchanged; no formatting happens here.
     */
    fun GetFinalColorFastnessFunction(
        input_std: String,
        std_data_type: Int,
        input_sam: String,
        sam_data_type: Int,
        observer: Int,
        light_type: Int
    ): ByteArray {
        var dataFirst: DoubleArray
        if (240 == std_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_std)).dataList
            dataFirst = dataList.toDoubleArray()
        } else {
            dataFirst = ColorSpaceData(ByteUtils.hexStr2bytes(input_std)).toList().toDoubleArray()
        }
        var dataSecond: DoubleArray
        if (240 == sam_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_sam)).dataList
            dataSecond = dataList.toDoubleArray()
        } else {
            dataSecond = ColorSpaceData(ByteUtils.hexStr2bytes(input_sam)).toList().toDoubleArray()
        }
        return JNIUtils.GetFinalColorFastnessFunction(
            dataFirst,
            std_data_type.toByte(),
            dataSecond,
            sam_data_type.toByte(),
            observer.toByte(),
            light_type.toByte()
        )
    }

    fun GetFinalOpacityFunction(
        input_std: String,
        std_data_type: Int,
        input_sam: String,
        sam_data_type: Int
    ): Double {
        // The native opacity calculation runs only when both standard and sample are spectra; any
        // other combination returns 255.0 without calling it.
        if (240 == std_data_type && sam_data_type == 240) {
            var dataFirst = SpectrumData(ByteUtils.hexStr2bytes(input_std)).dataList.toDoubleArray()
            var dataSecond =
                SpectrumData(ByteUtils.hexStr2bytes(input_sam)).dataList.toDoubleArray()
            // 240 is passed as the third argument, the same code both inputs were just checked
            // against.
            return JNIUtils.GetFinalOpacityFunction(dataFirst, dataSecond, 240)
        }else{
            return 255.0
        }
    }

    /**
     * GetFinalMetamerismResultFunction	同色异谱
     */
    fun GetFinalMetamerismResultFunction(
        input_std: String, std_data_type: Int,
        input_sam: String, sam_data_type: Int,
        first_observer: Int, second_observer: Int,
        first_light: Int, second_light: Int
    ): DoubleArray {
        // Decodes both inputs as the other comparison helpers do, then passes both observer and
        // light pairs unchanged to the native routine and returns its array unformatted.
        var dataFirst: DoubleArray
        if (240 == std_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_std)).dataList
            dataFirst = dataList.toDoubleArray()
        } else {
            dataFirst = ColorSpaceData(ByteUtils.hexStr2bytes(input_std)).toList().toDoubleArray()
        }
        var dataSecond: DoubleArray
        if (240 == sam_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_sam)).dataList
            dataSecond = dataList.toDoubleArray()
        } else {
            dataSecond = ColorSpaceData(ByteUtils.hexStr2bytes(input_sam)).toList().toDoubleArray()
        }
        return JNIUtils.GetFinalMetamerismResultFunction(
            dataFirst, std_data_type.toByte(), dataSecond, sam_data_type.toByte(),
            first_observer.toByte(), second_observer.toByte(),
            first_light.toByte(), second_light.toByte()
        )
    }

    /**
     * 染色结果
     */
    fun GetStrengthResultFunction(input_std: String, std_data_type: Int,
        input_sam: String, sam_data_type: Int,
        first_observer: Int,
        first_light: Int): DoubleArray {
        // Same decoding as the metamerism helper with a single observer and light; the native
        // array is returned unformatted.
        var dataFirst: DoubleArray
        if (240 == std_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_std)).dataList
            dataFirst = dataList.toDoubleArray()
        } else {
            dataFirst = ColorSpaceData(ByteUtils.hexStr2bytes(input_std)).toList().toDoubleArray()
        }
        var dataSecond: DoubleArray
        if (240 == sam_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_sam)).dataList
            dataSecond = dataList.toDoubleArray()
        } else {
            dataSecond = ColorSpaceData(ByteUtils.hexStr2bytes(input_sam)).toList().toDoubleArray()
        }
        return JNIUtils.GetStrengthResultFunction(
            dataFirst, std_data_type.toByte(), dataSecond, sam_data_type.toByte(),
            first_observer.toByte(),
            first_light.toByte()
        )
    }

    /**
     * Decodes both inputs like the other comparison helpers and forwards input_tolerance as given;
     * its expected length is set by the native routine.
     */
    fun GetColor555Result(input_std: String,
                          std_data_type: Int,
                          input_sam: String,
                          sam_data_type: Int,
                          observer: Int,
                          light_type: Int,
                          input_tolerance:DoubleArray): DoubleArray {
        var dataFirst: DoubleArray
        if (240 == std_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_std)).dataList
            dataFirst = dataList.toDoubleArray()
        } else {
            dataFirst = ColorSpaceData(ByteUtils.hexStr2bytes(input_std)).toList().toDoubleArray()
        }
        var dataSecond: DoubleArray
        if (240 == sam_data_type) {
            val dataList = SpectrumData(ByteUtils.hexStr2bytes(input_sam)).dataList
            dataSecond = dataList.toDoubleArray()
        } else {
            dataSecond = ColorSpaceData(ByteUtils.hexStr2bytes(input_sam)).toList().toDoubleArray()
        }
        return JNIUtils.GetColor555Result(
            dataFirst, std_data_type.toByte(), dataSecond, sam_data_type.toByte(),
            observer.toByte(),
            light_type.toByte(),
            input_tolerance
        )
    }

    /**
     * Only 0 and 1 are mapped, giving "10°" and "2°"; any other value returns an empty string.
     */
    fun queryAngle(data: Int): String {
        return when (data) {
            0 -> "10°"
            1 -> "2°"
            else -> ""
        }
    }
    /**
     * Maps 0 to 2 to "SCI", "SCE" and "SCI/SCE"; other values yield an empty string.
     */
    fun queryLightMode(data: Int): String {
        return when (data) {
            0 -> "SCI"
            1 -> "SCE"
            2 -> "SCI/SCE"
            else -> ""
        }
    }


}
