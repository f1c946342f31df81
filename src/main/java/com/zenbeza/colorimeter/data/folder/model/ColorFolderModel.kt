/*
 * Holds one color-matching folder as a mutable record and passes it between Android components
 * through Parcelable. The id defaults to the creation time in epoch milliseconds as text. Both
 * timestamps default to the moment of construction, formatted by DateUtil. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR hands that
 * constructor to the framework. equals, hashCode and toString are written by hand and replace the
 * data-class versions.
 */
package com.zenbeza.colorimeter.data.folder.model

import android.os.Parcel
import android.os.Parcelable
import com.zenbeza.colorimeter.utils.DateUtil
import java.util.Date

/**
 * 配色文件夹
 */
data class ColorFolderModel(
        var id: String = Date().time.toString(),//文件ID
        var name: String,//名称
        var company: String? = null,//公司
        var remarks: String? = null,//备注
        var operater: String? = null,//操作人
        var instrument: String,//设备型号
        var isLocalFavorites: Boolean = false,//本机收藏标记
        var favorites: Boolean = false,//收藏
        var number: Int = 0,//数量
        var saveTime: String = DateUtil.getDateToString(Date()),//新建时间
        var updateTime: String = DateUtil.getDateToString(Date()),//更新时间
        var isLocalData: Boolean = true,//本机数据
        var isShared: Boolean = false//是否共享
) : Parcelable {
    /**
     * Declared outside the primary constructor, so it is never parcelled, compared or hashed. It
     * is also false again on every unparcelled object or copy() result.
     */
    var isUpdating: Boolean = false

    /**
     * Leaves out isLocalFavorites, isShared and isUpdating, so two models that differ only in
     * those print the same text.
     */
    override fun toString(): String {
        return "ColorFolderModel(id='$id', name='$name', company=$company, remarks=$remarks, operater=$operater, instrument='$instrument', favorites=$favorites, number=$number, saveTime='$saveTime', updateTime='$updateTime', isLocalData=$isLocalData)"
    }

    /**
     * 继承Parcelable序列化
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0
    ) {
    }

    /**
     * The write order must match the parcel constructor's read order field for field, or values
     * land in the wrong properties. The constructor asserts non-null on id, name, instrument and
     * both timestamps; only company, remarks and operater may come back null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(company)
        parcel.writeString(remarks)
        parcel.writeString(operater)
        parcel.writeString(instrument)
        // Booleans travel as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (isLocalFavorites) 1 else 0)
        parcel.writeInt(if (favorites) 1 else 0)
        parcel.writeInt(number)
        parcel.writeString(saveTime)
        parcel.writeString(updateTime)
        parcel.writeInt(if (isLocalData) 1 else 0)
        parcel.writeInt(if (isShared) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorFolderModel) return false

        return id == other.id &&
                name == other.name &&
                company == other.company &&
                remarks == other.remarks &&
                operater == other.operater &&
                instrument == other.instrument &&
                isLocalFavorites == other.isLocalFavorites &&
                favorites == other.favorites &&
                number == other.number &&
                saveTime == other.saveTime &&
                updateTime == other.updateTime &&
                isLocalData == other.isLocalData &&
                isShared == other.isShared

    }

    /**
     * Starts from id's hash and folds in every other constructor property as 31 * result + part.
     * Null strings add 0 and booleans add 1 or 0, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (company?.hashCode() ?: 0)
        result = 31 * result + (remarks?.hashCode() ?: 0)
        result = 31 * result + (operater?.hashCode() ?: 0)
        result = 31 * result + instrument.hashCode()
        result = 31 * result + (if (isLocalFavorites) 1 else 0)
        result = 31 * result + (if (favorites) 1 else 0)
        result = 31 * result + number
        result = 31 * result + saveTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + (if (isLocalData) 1 else 0)
        result = 31 * result + (if (isShared) 1 else 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<ColorFolderModel> {
        override fun createFromParcel(parcel: Parcel): ColorFolderModel {
            return ColorFolderModel(parcel)
        }

        override fun newArray(size: Int): Array<ColorFolderModel?> {
            return arrayOfNulls(size)
        }
    }
}
