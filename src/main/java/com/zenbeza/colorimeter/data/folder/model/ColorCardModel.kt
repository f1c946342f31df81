/*
 * Holds one color measurement card as a Parcelable data class, so it can be passed between Android
 * components. Its fields cover identifiers, a spectrum data string with its step, start and end
 * values, optional L, a and b values, and display and device details. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. CREATOR rebuilds instances through
 * that constructor.
 */
package com.zenbeza.colorimeter.data.folder.model

import android.os.Parcel
import android.os.Parcelable
import com.zenbeza.colorimeter.utils.DateUtil
import java.util.Date

/**
 * Defaults are evaluated at each construction: cardId is the current epoch milliseconds as text,
 * and testTime is the same moment formatted by DateUtil.
 */
data class ColorCardModel(var cardId: String = Date().time.toString(),
                          var folderId: String,
                          var colorName: String,
                          var data: String,
                          var spectrumStep: Int = 10,
                          var spectrumStart: Int = 400,
                          var spectrumEnd: Int = 700,
                          var l: Double? = null,
                          var a: Double? = null,
                          var b: Double? = null,
                          var imgUrl: String? = null,
                          var remarks: String? = null,
                          var colorHex: String = "",
                          var textColor: Int = 0,
                          var testTime: String = DateUtil.getDateToString(Date()),
                          var folderName: String = "",
                          var favorites: Boolean = false,
                          var deviceType: String = "",
                          var deviceSn: String = "",
                          var isLocalData: Boolean = true,
                          var isSpectrum: Boolean = true) : Parcelable {


    /**
     * Reads each value back in the same sequence writeToParcel used, because a Parcel has no field
     * names and any mismatch shifts every later read. The !! reads throw if a null string is found
     * where writeToParcel wrote a non-null field. imgUrl and remarks are the only strings allowed
     * to come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,      // cardId
            parcel.readString()!!,      // folderId
            parcel.readString()!!,      // colorName
            parcel.readString()!!,      // data
            parcel.readInt(),           // spectrumStep
            parcel.readInt(),           // spectrumStart
            parcel.readInt(),           // spectrumEnd
            if (parcel.readInt() != 0) parcel.readDouble() else null, // l
            if (parcel.readInt() != 0) parcel.readDouble() else null, // a
            if (parcel.readInt() != 0) parcel.readDouble() else null, // b
            parcel.readString(),        // imgUrl
            parcel.readString(),        // remarks
            parcel.readString()!!,      // colorHex
            parcel.readInt(),           // textColor
            parcel.readString()!!,      // testTime
            parcel.readString()!!,      // folderName
            parcel.readInt() != 0,      // favorites
            parcel.readString()!!,      // deviceType
            parcel.readString()!!,      // deviceSn
            parcel.readInt() != 0,      // isLocalData
            parcel.readInt() != 0       // isSpectrum
    )

    /**
     * Non-null strings are shown in quotes, while nullable values print bare, so a missing imgUrl
     * appears as null.
     */
    override fun toString(): String {
        return "ColorCardModel(cardId='$cardId', folderId='$folderId', colorName='$colorName', data='$data', " +
                "spectrumStep=$spectrumStep, spectrumStart=$spectrumStart, spectrumEnd=$spectrumEnd, " +
                "l=$l, a=$a, b=$b, imgUrl=$imgUrl, remarks=$remarks, colorHex='$colorHex', textColor=$textColor, " +
                "testTime='$testTime', folderName='$folderName', favorites=$favorites, deviceType='$deviceType', " +
                "deviceSn='$deviceSn', isLocalData=$isLocalData, isSpectrum=$isSpectrum)"
    }

    /**
     * Returning 0 declares that no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardId)
        parcel.writeString(folderId)
        parcel.writeString(colorName)
        parcel.writeString(data)
        parcel.writeInt(spectrumStep)
        parcel.writeInt(spectrumStart)
        parcel.writeInt(spectrumEnd)
        // Each nullable double is written as a presence flag, with the value following only when
        // present. For example, l = null writes just 0, and l = 52.3 writes 1 then 52.3, which
        // matches the conditional read in the constructor.
        parcel.writeInt(if (l != null) 1 else 0)
        l?.let { parcel.writeDouble(it) }
        parcel.writeInt(if (a != null) 1 else 0)
        a?.let { parcel.writeDouble(it) }
        parcel.writeInt(if (b != null) 1 else 0)
        b?.let { parcel.writeDouble(it) }
        parcel.writeString(imgUrl)
        parcel.writeString(remarks)
        parcel.writeString(colorHex)
        parcel.writeInt(textColor)
        parcel.writeString(testTime)
        parcel.writeString(folderName)
        // Booleans travel as ints, 1 for true and 0 for false, and are read back with != 0.
        parcel.writeInt(if (favorites) 1 else 0)
        parcel.writeString(deviceType)
        parcel.writeString(deviceSn)
        parcel.writeInt(if (isLocalData) 1 else 0)
        parcel.writeInt(if (isSpectrum) 1 else 0)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Android
     * framework looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ColorCardModel> {
        override fun createFromParcel(parcel: Parcel): ColorCardModel {
            return ColorCardModel(parcel)
        }

        /**
         * Returns an array of nulls that the caller fills.
         */
        override fun newArray(size: Int): Array<ColorCardModel?> {
            return arrayOfNulls(size)
        }
    }

}
