/*
 * Holds a test type (id, owning test id, name, data string, spectrum range, display colours and
 * time) as a Parcelable. Its parcel layout matches TestSampleModel except that it has no typeId.
 * Only the constructor fields cross a parcel. The extra body properties do not, and the generated
 * equals, hashCode and copy ignore them too.
 */
package com.zenbeza.colorimeter.data.test.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.entity.DataModel
import java.util.Date

data class TestTypeModel(
    var id: Long? = null,
    var testId: Long,
    var name: String,
    var data: String,
    var spectrumStep: Int = DeviceHelper.getDeviceConfig()?.spectrumStep ?: 10,
    var spectrumStart: Int = DeviceHelper.getDeviceConfig()?.spectrumStart ?: 400,
    var spectrumEnd: Int = DeviceHelper.getDeviceConfig()?.spectrumEnd ?: 700,
    var color: String = "",
    var textColor: Int = Color.TRANSPARENT,
    var testTime: Date? = Date(),
): Parcelable {
    /**
     * Not written to the parcel, so an instance rebuilt by createFromParcel has it null.
     */
    var dataModel: DataModel? = null
    /**
     * Also not parcelled, so a rebuilt instance starts again at 0.
     */
    var sampleNum = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes flag 1 followed by the id when it is present, or only flag 0 when it is null.
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeLong(testId)
        parcel.writeString(name)
        parcel.writeString(data)
        parcel.writeInt(spectrumStep)
        parcel.writeInt(spectrumStart)
        parcel.writeInt(spectrumEnd)
        parcel.writeString(color)
        parcel.writeInt(textColor)
        // A null time is written and read back as null through the Date cast.
        parcel.writeSerializable(testTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TestTypeModel> {
        override fun createFromParcel(parcel: Parcel): TestTypeModel {
            // Positional arguments mirror the write order exactly. Reordering either side shifts
            // every later field.
            return TestTypeModel(
                parcel.run {
                    // The long is read only after a non-zero flag, mirroring the write at the top
                    // of writeToParcel.
                    if (readInt() != 0) readLong() else null
                },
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

        override fun newArray(size: Int): Array<TestTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}
