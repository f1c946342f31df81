/*
 * Room access to MeshCardModel rows keyed by a String id. Both insert paths replace any existing
 * row with the same key and return the new row id.
 */
package com.zenbeza.colorimeter.data.test.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.zenbeza.colorimeter.data.test.model.MeshCardModel

@Dao
interface MeshDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: MeshCardModel): Long = insertCard(model)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCard(model: MeshCardModel): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(dataModel: MeshCardModel)

    /**
     * Returns the first row flagged isSelected, or null when none is flagged. If several rows are
     * selected, the query does not fix which one comes back.
     */
    @Query("SELECT * FROM MeshCardModel WHERE isSelected = 1 LIMIT 1")
    fun loadOne(): MeshCardModel?

    @Query("SELECT * FROM MeshCardModel WHERE id = :colorCardId")
    fun loadById(colorCardId: String): MeshCardModel

    @Query("SELECT * FROM MeshCardModel")
    fun loadList(): List<MeshCardModel>

    @Query("DELETE FROM MeshCardModel WHERE id = :id")
    fun deleteCard(id: String)

    @Query("DELETE FROM MeshCardModel where id IN (:ids)")
    fun deleteCardsByIds(ids: List<String>)
}
