/*
 * Stores and queries folder rows in dataFolder, limited to one instrument. The four list queries
 * share one ORDER BY built from CASE expressions. For a given isAsc only one CASE yields values,
 * while the others give NULL for every row and do not affect the order. instrument defaults to
 * DeviceHelper.getInstrument() at each call, so results follow the current device.
 */
package com.zenbeza.colorimeter.data.folder.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.utils.DateUtil
import java.util.Date

@Dao
interface ColorFolderDao {
    /**
     * REPLACE deletes any row with the same primary key before inserting, and the returned Long is
     * the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: ColorFolderModel): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(dataModel: ColorFolderModel)

    /**
     * Changes only updateTime and leaves number and the other columns as they are. The default
     * stamps the current time.
     */
    @Query("update dataFolder set updateTime=:updateTime where id=:id")
    fun updateTime(id: String, updateTime: String = DateUtil.getDateToString(Date()))

    /**
     * Only folders of the current instrument are returned. isAsc orders them: 1 name ascending,
     * 2 name descending, 3 newest first, 4 oldest first; saveTime is text, so by string comparison.
     */
    @Query("select * from dataFolder where isFavorite=1 and instrument=:instrument order by CASE WHEN :isAsc = 1 THEN name END ASC, CASE WHEN :isAsc = 2 THEN name END DESC, CASE WHEN :isAsc = 3 THEN saveTime END DESC, CASE WHEN :isAsc = 4 THEN saveTime END ASC")
    fun loadFavoriteList(
        isAsc: Int,
        instrument: String = DeviceHelper.getInstrument()
    ): List<ColorFolderModel>

    /**
     * Uses the same ordering codes as loadFavoriteList. For any isAsc outside 1 to 4, every CASE
     * is NULL and SQLite returns rows in no defined order.
     */
    @Query("select * from dataFolder where instrument=:instrument order by CASE WHEN :isAsc = 1 THEN name END ASC, CASE WHEN :isAsc = 2 THEN name END DESC, CASE WHEN :isAsc = 3 THEN saveTime END DESC, CASE WHEN :isAsc = 4 THEN saveTime END ASC")
    fun loadList(isAsc: Int, instrument: String = DeviceHelper.getInstrument()): List<ColorFolderModel>

    @Query("select * from dataFolder where isFavorite=1 and instrument=:instrument and name like '%' || :searchName || '%' order by CASE WHEN :isAsc = 1 THEN name END ASC, CASE WHEN :isAsc = 2 THEN name END DESC, CASE WHEN :isAsc = 3 THEN saveTime END DESC, CASE WHEN :isAsc = 4 THEN saveTime END ASC")
    fun loadSearchFavoriteList(
        isAsc: Int,
        searchName: String,
        instrument: String = DeviceHelper.getInstrument()
    ): List<ColorFolderModel>

    /**
     * Matches name as a LIKE substring, which SQLite treats as case-insensitive for ASCII letters
     * by default. An empty searchName matches every non-null name.
     */
    @Query("select * from dataFolder where instrument=:instrument and name like '%' || :searchName || '%' order by CASE WHEN :isAsc = 1 THEN name END ASC, CASE WHEN :isAsc = 2 THEN name END DESC, CASE WHEN :isAsc = 3 THEN saveTime END DESC, CASE WHEN :isAsc = 4 THEN saveTime END ASC")
    fun loadSearchList(
        isAsc: Int,
        searchName: String,
        instrument: String = DeviceHelper.getInstrument()
    ): List<ColorFolderModel>

    /**
     * Returns null when no folder has that id.
     */
    @Query("select * from dataFolder where id=:id")
    fun loadById(id: String): ColorFolderModel?

    @Query("DELETE FROM dataFolder WHERE id=:id")
    fun delete(id: String)
}
