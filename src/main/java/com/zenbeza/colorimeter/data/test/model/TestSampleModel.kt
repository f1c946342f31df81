/*
 * Holds one test sample (its own id, test and type ids, name, data string, spectrum range, display
 * colours and time) and lets Android pass it between components as a Parcelable. writeToParcel and
 * createFromParcel must handle the fields in exactly the same order, because a Parcel is read back
 * in the order it was written. A nullable id is stored as a presence flag, optionally followed by
 * the value.
 */
package com.zenbeza.colorimeter.data.test.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.zenbeza.colorimeter.Helper.DeviceHelper
import java.util.Date

data class TestSampleModel(
    var id: Long? = null,
    var testId: Long,
    var typeId: Long,
    var name: String,
    var data: String,
    var spectrumStep: Int = DeviceHelper.getDeviceConfig()?.spectrumStep ?: 10,
    var spectrumStart: Int = DeviceHelper.getDeviceConfig()?.spectrumStart ?: 400,
    var spectrumEnd: Int = DeviceHelper.getDeviceConfig()?.spectrumEnd ?: 700,
    var color: String = "",
    var textColor: Int = Color.TRANSPARENT,
    var testTime: Date? = Date(),
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A flag of 1 followed by the long marks a present id, and a lone 0 marks a null one, so
        // the reader knows whether a long follows.
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: run {
            parcel.writeInt(0)
        }

        parcel.writeLong(testId)
        parcel.writeLong(typeId)
        parcel.writeString(name)
        parcel.writeString(data)
        parcel.writeInt(spectrumStep)
        parcel.writeInt(spectrumStart)
        parcel.writeInt(spectrumEnd)
        parcel.writeString(color)
        parcel.writeInt(textColor)
        // The Date travels as a Serializable, which also carries null.
        parcel.writeSerializable(testTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TestSampleModel> {
        override fun createFromParcel(parcel: Parcel): TestSampleModel {
            // Arguments are passed by position, so their order must match the write order above,
            // with typeId second after testId.
            return TestSampleModel(
                parcel.run {
                    // Reads the flag first and reads a long only when it is non-zero, so a null id
                    // stays null.
                    if (readInt() != 0) readLong() else null
                },
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readSerializable() as Date?,
            )
        }

        override fun newArray(size: Int): Array<TestSampleModel?> {
            return arrayOfNulls(size)
        }
    }
}
