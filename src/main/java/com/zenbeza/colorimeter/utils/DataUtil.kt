/*
 * Builds and parses device frames laid out as 0x55 0xAA, a two-byte big-endian length of the whole
 * frame, a command byte, an optional payload and one checksum byte, so a frame with no payload is
 * 6 bytes. The command builders fill a payload and hand it to createPacket. checkData goes the
 * other way and pulls one verified frame off the front of a receive buffer. Both directions use
 * the same checksum arithmetic.
 */
package com.zenbeza.colorimeter.utils

import android.util.Log
import com.clj.fastble.utils.HexUtil
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.entity.DataModel
import java.nio.charset.Charset
import java.util.Calendar

object DataUtil {


    private const val TAG = "DataUtil:"


    /**
     * Changes the buffer it is given: bytes before the header are dropped, a bad frame loses its
     * first byte, and a good frame is removed whole. Returns null while no complete valid frame is
     * at the front.
     */
    fun checkData(dataArray: DataArray): DataArray? {

        if (dataArray.size < 6) {
            return null
        }

        // A result of -1 means there is no header anywhere, so the whole buffer is junk.
        val headIndex = dataArray.matchIndex(byteArrayOf(0x55, 0xaa.toByte()))
        if (headIndex == -1) {
            dataArray.clear()
            return null
        }

        // After this, the header sits at index 0.
        dataArray.removeHeadCount(headIndex)

        if (dataArray.data.size < 6) {
            return null
        }

        // Length, high byte first. For example, 0x00 0x1D is 29, the size of a queryDate frame
        // (23-byte payload plus 6).
        val packetLength =
            (dataArray.data[2].toInt() and 0xFF shl 8) or (dataArray.data[3].toInt() and 0xFF)
        if (dataArray.data.size < packetLength) {
            return null
        }

        val data = dataArray.subData(0, packetLength)

        val dataStr = HexUtil.formatHexString(data.data, false)

        // The string version skips the last byte, which is the received checksum.
        val makeChecksum = makeChecksum(dataStr)

        // A frame shorter than the smallest one or with a wrong checksum is bad: its first byte is
        // dropped, so the next call looks for the header after it.
        if (packetLength < 6 || makeChecksum.toInt(16) != ByteUtils.byteToInt(
                ByteUtils.subBytes(
                    dataArray.data,
                    packetLength - 1,
                    1
                )
            )
        ) {
            dataArray.removeHeadCount(1)
            return null
        }

        // Each pass removes index 0, so exactly this frame goes and any later bytes stay for the
        // next call.
        for (i in 0 until packetLength) {
            dataArray.remove(*intArrayOf(0));
        }

        return data
    }

    /**
     * 创建打包数据
     * @param cmd 命令号
     * @param data 负载数据
     * @return DataArray
     */
    fun createPacket(cmd: Int, data: DataArray? = null): DataArray {

        val dataArray = DataArray()
        dataArray.add(byteArrayOf(0x55, 0xaa.toByte()))    //添加包头

        if (data == null) {
            dataArray.add(0x00.toByte())    //添加长度高字节
            dataArray.add(0x06.toByte())    //添加长度低字节
            dataArray.add(cmd.toByte())    //添加 指令
        } else {

            // The length is the payload plus 6 for header, length, command and checksum. For
            // example, a 1-byte payload gives 0x00 0x07.
            dataArray.add(((data.size + 6) and 0xff00 shr 8).toByte())    //添加长度高字节
            dataArray.add(((data.size + 6) and 0xff).toByte())    //添加长度低字节
            dataArray.add(cmd.toByte())    //添加 指令
            dataArray.add(data)
        }

        // Called before the checksum byte is appended, because this version sums every element.
        val makeChecksum = makeChecksum(dataArray)
        dataArray.add(makeChecksum.toByte())

        return dataArray

    }

    /**
     * 按十六进制字符串计算校验和，不计最后一个字节（校验位）
     */
    private fun makeChecksum(data: String): String {
        if (data == "") {
            return ""
        }
        var total = 0
        // Stops one hex pair short, which leaves the checksum slot out of the sum.
        val len = data.length - 2
        var num = 0
        while (num < len) {
            val byteHex = data.substring(num, num + 2)
            total += byteHex.toInt(16)
            num += 2
        }
        // The checksum is the sum minus 1, keeping the low 8 bits, subtracted from 0xFF. For
        // example, bytes 55 aa 00 06 01 sum to 262, which is 261 after the minus; the low byte is
        // 5, so the checksum is 0xFA, returned as "fa".
        total -= 0x01

        val hexadecimal = 16

        val checksum =
            Integer.toHexString(0xff - (total and (hexadecimal * hexadecimal - 0x01)))
        if (checksum.length < 2) {
            return "0$checksum" //不足2位的补零 如：09
        }
        return checksum
    }

    private fun makeChecksum(data: DataArray): Int {
        var total = 0
        data.forEach {
            total += it
        }
        Log.e("total", total.toString())
        total -= 0x01

        val hexadecimal = 16

        return 0xff - (total and (hexadecimal * hexadecimal - 0x01))
    }

    fun queryDate(): DataArray {
        val date = Calendar.getInstance()
        var year = date.get(Calendar.YEAR)

        // For example, year 1000 becomes bytes 3 and 232.
        val yearHigh = year / 256
        val yearLow = year % 256

        // Calendar.MONTH is zero-based.
        val month = date.get(Calendar.MONTH) + 1
        val day = date.get(Calendar.DATE)
        val hour = date.get(Calendar.HOUR_OF_DAY)
        val minute = date.get(Calendar.MINUTE)
        val second = date.get(Calendar.SECOND)

        var data = DataArray()

        data.add(yearHigh.toByte())
        data.add(yearLow.toByte())
        data.add(month.toByte())
        data.add(day.toByte())
        data.add(hour.toByte())
        data.add(minute.toByte())
        data.add(second.toByte())

        // The 16 fill bytes make a 23-byte payload.
        for (i in 8 until 24) {
            data.add(0xff.toByte())
        }

        return createPacket(0xC2, data)
    }

    /**
     * A one-byte payload, so the frame is 7 bytes.
     */
    fun calibration(calibrationType: Byte): DataArray {

        val data = DataArray()

        data.add(calibrationType)

        return createPacket(0xC6, data)
    }

    fun sendTest(testType: Byte, type: String): DataArray {

        val data = DataArray()
        data.add(testType)

        // With no device config, only testType and the 0xFF padding are sent, so the payload is 16
        // bytes instead of 23.
        DeviceHelper.getDeviceConfig()?.let {

            // A type of "1" picks the first light source and angle, and anything else picks the
            // second; the second value then follows in every case.
            if ("1" == type) {
                data.add(it.lightSource1.toByte())
            } else{
                data.add(it.lightSource2.toByte())
            }

            data.add(it.lightSource2.toByte())

            data.add(it.uv1.toByte())
            data.add(it.uv2.toByte())

            if ("1" == type) {
                data.add(it.angle1.toByte())
            } else{
                data.add(it.angle2.toByte())
            }

            data.add(it.angle2.toByte())

            data.add(it.lightMode.toByte())

        }
        for (i in 9 until 24) {
            data.add(0xff.toByte())
        }

        return createPacket(0xC7, data)
    }

    fun dataRead(type: Int, typeIndex: Int, sampleIndex: Int): DataArray {

        val data = DataArray()
        data.add(type.toByte())

        data.add(ByteUtils.int2BytesHigh(typeIndex, 2))

        // Types 0 and 2 send zeros in place of the sample index, which keeps the payload at 19
        // bytes.
        if (type == 0 || type == 2) {
            data.add(0x00.toByte())
            data.add(0x00.toByte())
        } else {
            data.add(ByteUtils.int2BytesHigh(sampleIndex, 2))
        }
        for (i in 6 until 20) {
            data.add(0xff.toByte())
        }

        return createPacket(0xC8, data)
    }

    fun sendLibrary(type: Int, index: Int, data: DataModel): DataArray {

        val dataArray = DataArray()
        dataArray.add(type.toByte())    //添加色号类型

        dataArray.add(ByteUtils.int2BytesHigh(index, 2))    //添加索引

        dataArray.add(data.lightSource1.toByte())
        dataArray.add(data.lightSource2.toByte())
        dataArray.add(data.uv1.toByte())
        dataArray.add(data.uv2.toByte())
        dataArray.add(data.angle1.toByte())
        dataArray.add(data.angle2.toByte())
        dataArray.add(data.lightMode.toByte())
        dataArray.add(data.colorSpace.toByte())

        val date = Calendar.getInstance()

        date.time = data.testDate

        dataArray.add(ByteUtils.int2BytesHigh(date.get(Calendar.YEAR), 2))
        dataArray.add(((date.get(Calendar.MONTH) + 1)).toByte())
        dataArray.add(date.get(Calendar.DAY_OF_MONTH).toByte())
        dataArray.add(date.get(Calendar.HOUR_OF_DAY).toByte())
        dataArray.add(date.get(Calendar.MINUTE).toByte())
        dataArray.add(date.get(Calendar.SECOND).toByte())

        val name = data.name
        //根据名称的长度确定需要添加多少个字节数
        val charset: Charset = Charset.forName("GBK")
        // The name field is always 24 bytes: up to 23 GBK bytes, a 0, then 0xFF fill. For example,
        // a 5-byte name gives 5 + 1 + 18.
        val bytes = name.toByteArray(charset)
        val length = bytes.size
        if (length >= 24) {
            //如果数组长度大于等于最长长度，只取前23个字节
            for (i in 0 until 23) {
                dataArray.add(bytes[i])
            }
            // 最后一位为0表示结束
            dataArray.add(0)
        } else {
            dataArray.add(bytes)
            //添加结束字节
            dataArray.add(0)

            for (i in 0 until 23 - bytes.size) {
                dataArray.add(0xff.toByte())
            }
        }

        dataArray.add(data.colorType.toByte())   //添加色组类型
        // The hex string is decoded to bytes, so the frame length varies with it.
        dataArray.add(ByteUtils.hexStr2bytes(data.colorSpaceData))  //添加色空数据


        return createPacket(0xC9, dataArray)
    }
}
