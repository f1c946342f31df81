package com.zenbeza.colorimeter.data.test.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zenbeza.colorimeter.data.test.model.TestSampleModel

@Dao
interface TestSampleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: TestSampleModel): Long

    /**
     * There is no ORDER BY, so which sample of the type is returned is unspecified.
     */
    @Query("SELECT * FROM TestSampleModel WHERE typeId = :typeId LIMIT 1")
    fun loadOne(typeId: Long): TestSampleModel?

    @Query("SELECT count(*) FROM TestSampleModel WHERE typeId = :typeId")
    fun loadCount(typeId: Long): Int

    /**
     * Returns the ids of the types that hold a sample whose name matches. A null or empty
     * searchName turns off the name filter, so every type of the test with a sample is returned.
     */
    @Query("SELECT id FROM TestTypeModel WHERE (:searchName IS NULL OR :searchName = '' OR name LIKE '%' || :searchName || '%') AND testId = :testId")
    fun loadTypeIdList(testId: Long,searchName: String?): List<Long>

    /**
     * A null or empty searchName returns every sample of the type, the same as loadList(typeId).
     */
    @Query("SELECT * FROM TestSampleModel WHERE (:searchName IS NULL OR :searchName = '' OR name LIKE '%' || :searchName || '%') AND typeId = :typeId")
    fun loadList(typeId: Long, searchName: String?): List<TestSampleModel>

    @Query("SELECT * FROM TestSampleModel WHERE typeId = :typeId")
    fun loadList(typeId: Long): List<TestSampleModel>

    @Query("DELETE FROM TestSampleModel WHERE typeId = :typeId")
    fun deleteByTypeId(typeId: Long)

    @Query("DELETE FROM TestSampleModel WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM TestSampleModel where id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    @Update
    fun update(model: TestSampleModel)
}
