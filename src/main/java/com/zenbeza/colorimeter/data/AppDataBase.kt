/*
 * Declares the Room database over six entity tables and hands out one lazily built, process-wide
 * instance. Callers take that instance, then a DAO getter, and query through it. The folder and
 * card DAOs both write the dataFolder table, because card writes also update folder counts.
 */
package com.zenbeza.colorimeter.data

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.zenbeza.colorimeter.MyApplication
import com.zenbeza.colorimeter.data.folder.dao.ColorCardDao
import com.zenbeza.colorimeter.data.folder.dao.ColorFolderDao
import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.data.test.dao.MeshDao
import com.zenbeza.colorimeter.data.test.dao.ProjectTestDao
import com.zenbeza.colorimeter.data.test.dao.TestSampleDao
import com.zenbeza.colorimeter.data.test.dao.TestTypeDao
import com.zenbeza.colorimeter.data.test.model.MeshCardModel
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel

/**
 * The schema is version 2 with exportSchema false, so no schema JSON is written, and the builder
 * below registers no migrations.
 */
@Database(
    entities = [
        ColorFolderModel::class,
        ColorCardModel::class,
        TestTypeModel::class,
        TestSampleModel::class,
        MeshCardModel::class,
        ProjectTestModel::class], version = 2, exportSchema = false
)
@TypeConverters(DateConverter::class, ListConverter::class)
abstract class AppDataBase : RoomDatabase() {

    abstract fun getColorFolderDao(): ColorFolderDao
    abstract fun getColorCardDao(): ColorCardDao

    abstract fun getTestTypeDao(): TestTypeDao
    abstract fun getTestSampleDao(): TestSampleDao
    abstract fun getMeshDao(): MeshDao
    abstract fun getProjectTestDao(): ProjectTestDao

    companion object {
        @Volatile
        private var instance: AppDataBase? = null
        /**
         * Double-checked locking: the outer null test skips the lock once the instance exists, and
         * the inner test stops two threads that both saw null from each building a database.
         * allowMainThreadQueries lets DAO calls run on the UI thread.
         */
        fun getDBInstace(): AppDataBase {
            if (instance == null) {
                synchronized(AppDataBase::class) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(
                            MyApplication.instance,
                            AppDataBase::class.java, "Colorimeter.db"
                        ).allowMainThreadQueries().build()
                    }
                }
            }
            return instance ?: throw NullPointerException()
        }
    }
}
