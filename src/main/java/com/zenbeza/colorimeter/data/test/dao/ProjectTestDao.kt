/*
 * Room access to ProjectTestModel rows, filtered by instrument, plus removal of a test together
 * with its TestTypeModel and TestSampleModel rows by test id. The instrument-filtered reads
 * default to DeviceHelper.getInstrument(), so callers see only the current device's tests unless
 * they pass another instrument.
 */
package com.zenbeza.colorimeter.data.test.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zenbeza.colorimeter.Helper.DeviceHelper
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel

@Dao
interface ProjectTestDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: ProjectTestModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<ProjectTestModel>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(dataModel: ProjectTestModel)

    /**
     * instrument defaults to DeviceHelper.getInstrument(), read anew on every call, so results
     * follow the currently set device.
     */
    @Query("SELECT * FROM ProjectTestModel WHERE instrument = :instrument AND isSelected = 1 LIMIT 1")
    fun loadOne(instrument: String = DeviceHelper.getInstrument()): ProjectTestModel?

    @Query("SELECT * FROM ProjectTestModel WHERE id = :testId")
    fun loadById(testId: Long): ProjectTestModel

    @Query("SELECT * FROM ProjectTestModel WHERE instrument = :instrument")
    fun loadList(instrument: String = DeviceHelper.getInstrument()): List<ProjectTestModel>

    /**
     * Substring match on name: an empty searchName matches every name, and a % or _ inside it acts
     * as a wildcard.
     */
    @Query("SELECT * FROM ProjectTestModel WHERE instrument = :instrument AND name LIKE '%' || :searchName || '%'")
    fun loadSearchList(instrument: String = DeviceHelper.getInstrument(), searchName: String): List<ProjectTestModel>

    @Query("DELETE FROM ProjectTestModel where id IN (:ids)")
    fun deleteProjectByIds(ids: List<Long>)

    @Query("DELETE FROM TestTypeModel where testId IN (:ids)")
    fun deleteTypeByIds(ids: List<Long>)

    @Query("DELETE FROM TestSampleModel where testId IN (:ids)")
    fun deleteSampleByIds(ids: List<Long>)

    /**
     * Runs the three deletes in one transaction. A failure in any of them rolls back all three, so
     * no orphan types or samples are left for a removed test.
     */
    @Transaction
    fun deleteByIds(ids: List<Long>) {
        deleteProjectByIds(ids)
        deleteTypeByIds(ids)
        deleteSampleByIds(ids)
    }
}
