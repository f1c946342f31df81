/*
 * Holds one colour measurement record: its id, folder ids, colour name, measurement data string,
 * spectrum range and step, optional image and remarks, display colour, test time, device details
 * and a spectrum flag. It can be sent as an Android Parcel: writeToParcel writes the fields in a
 * fixed order, the Parcel constructor reads them back in that same order, and CREATOR is the entry
 * point Android uses to rebuild instances.
 */
package com.zenbeza.colorimeter.data.test.model

import android.os.Parcel
import android.os.Parcelable
import com.zenbeza.colorimeter.utils.DateUtil
import java.util.Date

/**
 * cardId defaults to the current time in milliseconds as a string, and testTime to the current
 * time formatted by DateUtil; with the other defaults the spectrum runs from 400 to 700 in steps
 * of 10.
 */
data class MeshCardModel(var cardId: String = "${Date().time}",
                         var folderIds: String,
                         var colorName: String,
                         var data: String,
                         var spectrumStep:Int = 10,
                         var spectrumStart:Int = 400,
                         var spectrumEnd:Int = 700,
                         var imgUrl: String? = null,
                         var remarks: String? = null,
                         var colorHex: String = "",
                         var textColor: Int = 0,
                         var testTime: String = DateUtil.getDateToString(Date()),
                         var deviceType:String = "",
                         var deviceSn:String = "",
                         var isSpectrum: Boolean = true,
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; the !! reads throw a NullPointerException
     * if a null was written for a non-null field, and only imgUrl and remarks may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardId)
        parcel.writeString(folderIds)
        parcel.writeString(colorName)
        parcel.writeString(data)
        parcel.writeInt(spectrumStep)
        parcel.writeInt(spectrumStart)
        parcel.writeInt(spectrumEnd)
        parcel.writeString(imgUrl)
        parcel.writeString(remarks)
        parcel.writeString(colorHex)
        parcel.writeInt(textColor)
        parcel.writeString(testTime)
        parcel.writeString(deviceType)
        parcel.writeString(deviceSn)
        // Parcel has no Kotlin Boolean writer here, so the flag travels as 1 or 0 and is decoded
        // as "not zero".
        parcel.writeInt(if (isSpectrum) 1 else 0)
    }

    override fun describeContents(): Int { return 0 }

    /**
     * Android looks up the static CREATOR field by name; newArray returns an array filled with
     * nulls for the caller to populate.
     */
    companion object CREATOR : Parcelable.Creator<MeshCardModel> {
        override fun createFromParcel(parcel: Parcel): MeshCardModel { return MeshCardModel(parcel) }
        override fun newArray(size: Int): Array<MeshCardModel?> { return arrayOfNulls(size) }
    }
}
