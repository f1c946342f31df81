/*
 * Stores a List<Double> column as a JSON array string through fastjson, e.g. [1.5, 2.0] becomes
 * "[1.5,2.0]", and parses it back on read.
 */
package com.zenbeza.colorimeter.data

import androidx.room.TypeConverter
import com.alibaba.fastjson.JSON

class ListConverter {

    @TypeConverter
    fun revertList(value: String): List<Double> {
        return JSON.parseArray(value, Double::class.java)
    }

    @TypeConverter
    fun converterList(value: List<Double>): String {
        return JSON.toJSONString(value)
    }
}
