/*
 * Describes a test project: an optional database-style id, a name, optional company, remarks and
 * operator, an instrument, and save and update times. Parcel support writes and reads these fields
 * in one matching order.
 */
package com.zenbeza.colorimeter.data.test.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class ProjectTestModel(var id: Long? = null,
                            var name: String,
                            var company: String? = null,
                            var remarks: String? = null,
                            var operater: String? = null,
                            var instrument: String,
                            var saveTime: Date? = Date(),
                            var updateTime: Date? = Date(),
)
    : Parcelable {
    /**
     * The id is preceded by a presence flag, and the two Dates are read back as Serializable and
     * cast.
     */
    constructor(parcel: Parcel) : this(
        if(parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readSerializable() as Date?,
        parcel.readSerializable() as Date?) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 followed by the value, or 0 alone, so a null id stays distinct from an id of 0;
        // the ?: 0 fallback is not reached because of the null check.
        if(id != null) { parcel.writeInt(1); parcel.writeLong(id ?: 0) } else { parcel.writeInt(0) }
        parcel.writeString(name)
        parcel.writeString(company)
        parcel.writeString(remarks)
        parcel.writeString(operater)
        parcel.writeString(instrument)
        // Dates go through Java serialization, which also accepts null.
        parcel.writeSerializable(saveTime)
        parcel.writeSerializable(updateTime)

    }

    override fun describeContents(): Int { return 0 }

    companion object CREATOR : Parcelable.Creator<ProjectTestModel> {
        override fun createFromParcel(parcel: Parcel): ProjectTestModel { return ProjectTestModel(parcel) }
        override fun newArray(size: Int): Array<ProjectTestModel?> { return arrayOfNulls(size) }
    }
}
