/*
 * Room access to TestTypeModel rows grouped under a test id. The loadList overloads are chosen by
 * argument type: a list of ids, a test id, or a test id plus an optional name filter.
 */
package com.zenbeza.colorimeter.data.test.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.zenbeza.colorimeter.data.test.model.TestTypeModel

@Dao
interface TestTypeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: TestTypeModel): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(model: TestTypeModel)

    @Query("SELECT * FROM TestTypeModel WHERE testId = :testId LIMIT 1")
    fun loadOne(testId: Long): TestTypeModel?

    @Query("SELECT count(*) FROM TestTypeModel WHERE testId = :testId")
    fun loadCount(testId: Long): Int

    @Query("SELECT * FROM TestTypeModel WHERE id IN (:ids)")
    fun loadList(ids: List<Long>): List<TestTypeModel>

    @Query("SELECT * FROM TestTypeModel WHERE testId = :testId")
    fun loadList(testId: Long): List<TestTypeModel>

    /**
     * A null or empty searchName skips the name test and returns every type of the test.
     */
    @Query("SELECT * FROM TestTypeModel WHERE testId = :testId AND (:searchName IS NULL OR :searchName = '' OR name LIKE '%' || :searchName || '%')")
    fun loadList(testId: Long, searchName: String?): List<TestTypeModel>

    @Query("DELETE FROM TestTypeModel where id IN (:ids)")
    fun deleteTypeByIds(ids: List<Long>)

    @Query("DELETE FROM TestSampleModel where typeId IN (:ids)")
    fun deleteSampleByIds(ids: List<Long>)

    /**
     * Deletes the types, then the samples whose typeId is in the same list. Both run in one
     * transaction, so if a delete fails, neither set is removed without the other.
     */
    @Transaction
    fun deleteByIds(ids: List<Long>) {
        deleteTypeByIds(ids)
        deleteSampleByIds(ids)
    }
}
