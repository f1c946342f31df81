/*
 * Lets Room store Date fields as their epoch-millisecond Long and rebuild the same instant on
 * read.
 */
package com.zenbeza.colorimeter.data

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun revertDate(value: Long): Date {
        return Date(value)
    }

    @TypeConverter
    fun converterDate(value: Date): Long {
        return value.time
    }
}
