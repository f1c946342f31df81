/*
 * Reads and writes color card rows in cardDataList and keeps each parent folder's number and
 * updateTime in dataFolder in step. The @Transaction default methods pair a card write with a
 * folder update, so both commit or neither does. insertCard, insertAll, deleteCard and the other
 * plain methods change cards without touching the count. Lists are filtered by folderId and
 * returned oldest first by dateTime.
 */
package com.zenbeza.colorimeter.data.folder.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.utils.DateUtil
import java.util.Date

@Dao
interface ColorCardDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCard(model: ColorCardModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<ColorCardModel>)

    /**
     * Returns the row id from insertCard after the folder's number has gone up by 1.
     */
    @Transaction
    fun insert(model: ColorCardModel): Long {
        val id = insertCard(model)
        updateFolder(model.folderId, 1)
        return id
    }

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(dataModel: ColorCardModel)

    @Query("select * from cardDataList where folderId=:folderId order by dateTime ASC")
    fun loadList(folderId: String): List<ColorCardModel>

    /**
     * Matches sampleName as a substring, so an empty searchName matches every card with a non-null
     * sampleName, and % or _ inside it act as wildcards.
     */
    @Query("select * from cardDataList where folderId=:folderId and sampleName like '%' || :searchName || '%' order by dateTime ASC")
    fun loadSearchList(folderId: String, searchName: String): List<ColorCardModel>

    @Query("select * from cardDataList where id=:colorCardId")
    fun loadById(colorCardId: String): ColorCardModel

    @Query("DELETE FROM cardDataList WHERE id=:id")
    fun deleteCard(id: String)

    @Query("DELETE FROM cardDataList WHERE folderId=:folderId")
    fun deleteCardsByFolderId(folderId: String)

    @Query("DELETE FROM cardDataList WHERE id IN(:ids)")
    fun deleteCardsByIds(ids: List<String>, folderId: String)

    @Transaction
    fun deleteByFolderId(folderId: String) {
        deleteCardsByFolderId(folderId)
        updateFolder(folderId)
    }

    @Transaction
    fun delete(cardId: String, folderId: String) {
        deleteCard(cardId)
        updateFolder(folderId, -1)
    }


    @Transaction
    fun deleteMultiple(ids: List<String>, folderId: String) {
        deleteCardsByIds(ids, folderId)
        // Lowers the count by the size of the list passed, e.g. three ids take number from 10 to
        // 7.
        updateFolder(folderId, -ids.size)
    }

    /**
     * The updateTime default is formatted by DateUtil from the current time on each call, and a
     * negative number subtracts.
     */
    @Query("update dataFolder set number= number + :number, updateTime=:updateTime where id=:folderId")
    fun updateFolder(
        folderId: String,
        number: Int,
        updateTime: String = DateUtil.getDateToString(Date())
    )

    /**
     * Sets the count to 0 and stamps the time, for a folder left with no cards.
     */
    @Query("update dataFolder set number = 0, updateTime=:updateTime where id=:folderId")
    fun updateFolder(folderId: String, updateTime: String = DateUtil.getDateToString(Date()))
}
