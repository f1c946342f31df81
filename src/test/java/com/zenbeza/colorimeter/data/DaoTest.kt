/*
 * Exercises each DAO on the app's own database through insert, the queries, update and delete,
 * asserting results in the order the screens read them. Rows are named with a prefix unique to
 * this instance and the lists are filtered by it, because rows stored by other tests stay in the
 * shared database.
 */
package com.zenbeza.colorimeter.data

import com.zenbeza.colorimeter.data.folder.model.ColorCardModel
import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel
import com.zenbeza.colorimeter.data.test.model.MeshCardModel
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel
import com.zenbeza.colorimeter.data.test.model.TestSampleModel
import com.zenbeza.colorimeter.data.test.model.TestTypeModel
import com.zenbeza.colorimeter.utils.DateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each DAO's queries as their callers use them, on the app's own database (MyApplication running). */
@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private val db = AppDataBase.getDBInstace()
    /**
     * nanoTime gives a different prefix per instance, so filtering names by it leaves only the
     * rows this test stored.
     */
    private val tag = "t" + System.nanoTime()

    @Test
    fun projectTestDao() {
        val dao = db.getProjectTestDao()
        // insert returns the new row's id, used below as the parent key of types and samples.
        val a = dao.insert(ProjectTestModel(name = "$tag-alpha", instrument = "1"))
        val b = dao.insert(ProjectTestModel(name = "$tag-beta", instrument = ""))
        val type = db.getTestTypeDao().insert(TestTypeModel(testId = a, name = "T1", data = "00"))
        // A standard and a sample under project a, there to check what the project's deletion
        // takes with it.
        db.getTestSampleDao().insert(TestSampleModel(testId = a, typeId = type, name = "S1", data = "00"))
        // the newest project of the instrument connected ("1"); with none connected ("") of every instrument
        assertEquals(b, dao.loadOne("")!!.id)
        assertEquals(a, dao.loadOne("1")!!.id)
        // Newest first: b was inserted after a, so it comes first.
        assertEquals(listOf(b, a), dao.loadList("").filter { it.name.startsWith(tag) }.map { it.id })
        assertEquals(listOf(a), dao.loadList("1").filter { it.name.startsWith(tag) }.map { it.id })
        // The search text "<tag>-al" matches the alpha project only.
        assertEquals(listOf(a), dao.loadSearchList("", "$tag-al").map { it.id })
        dao.update(dao.loadById(a).apply { name = "$tag-renamed" })
        assertEquals("$tag-renamed", dao.loadById(a).name)
        // Deleting the project also leaves no standards under it and no samples under its
        // standard, as the two counts below show.
        dao.deleteByIds(listOf(a))
        assertEquals(listOf(b), dao.loadList("").filter { it.name.startsWith(tag) }.map { it.id })
        assertEquals(0, db.getTestTypeDao().loadCount(a))
        assertEquals(0, db.getTestSampleDao().loadCount(type))
    }

    @Test
    fun testTypeDao() {
        val dao = db.getTestTypeDao()
        val project = db.getProjectTestDao().insert(ProjectTestModel(name = tag, instrument = ""))
        val t1 = dao.insert(TestTypeModel(testId = project, name = "Std1", data = "AA", color = "ff0000"))
        val t2 = dao.insert(TestTypeModel(testId = project, name = "Std2", data = "BB"))
        db.getTestSampleDao().insert(TestSampleModel(testId = project, typeId = t2, name = "S1", data = "01"))
        // loadOne of the project gives t1, the earlier standard, the one stored with the colour.
        assertEquals("ff0000", dao.loadOne(project)!!.color)
        assertEquals(2, dao.loadCount(project))
        assertEquals(listOf(t1, t2), dao.loadList(project).map { it.id })
        // "d2" finds Std2 although it is not the start of the name, so the name filter matches
        // anywhere in it.
        assertEquals(listOf(t2), dao.loadList(project, "d2").map { it.id })
        // An empty filter restricts nothing and returns both standards.
        assertEquals(2, dao.loadList(project, "").size)
        // The overload taking a list looks standards up by their ids.
        assertEquals(listOf("Std2"), dao.loadList(listOf(t2)).map { it.name })
        dao.update(dao.loadOne(project)!!.apply { name = "Renamed" })
        assertEquals("Renamed", dao.loadList(listOf(t1)).single().name)
        dao.deleteByIds(listOf(t2))
        assertEquals(listOf(t1), dao.loadList(project).map { it.id })
        assertNull(db.getTestSampleDao().loadOne(t2)) // its sample went with it
    }

    @Test
    fun testSampleDao() {
        val dao = db.getTestSampleDao()
        val project = db.getProjectTestDao().insert(ProjectTestModel(name = tag, instrument = ""))
        val t1 = db.getTestTypeDao().insert(TestTypeModel(testId = project, name = "Std1", data = "AA"))
        val t2 = db.getTestTypeDao().insert(TestTypeModel(testId = project, name = "Std2", data = "BB"))
        val s1 = dao.insert(TestSampleModel(testId = project, typeId = t1, name = "Sample1", data = "01"))
        val s2 = dao.insert(TestSampleModel(testId = project, typeId = t2, name = "Sample2", data = "02"))
        val s3 = dao.insert(TestSampleModel(testId = project, typeId = t2, name = "Other3", data = "03"))
        // loadOne by a standard's id gives a sample of that standard.
        assertEquals(s1, dao.loadOne(t1)!!.id)
        assertEquals(2, dao.loadCount(t2))
        // The two samples of t2 in the order they were inserted.
        assertEquals(listOf(s2, s3), dao.loadList(t2).map { it.id })
        assertEquals(listOf(s3), dao.loadList(t2, "Other").map { it.id })
        assertEquals(2, dao.loadList(t2, "").size)
        // the standards holding a sample whose name matches (SearchRecordActivity)
        assertEquals(listOf(t2), dao.loadTypeIdList(project, "Other"))
        // With an empty name every standard holding a sample comes back; compared as a set because
        // the order is not asserted.
        assertEquals(setOf(t1, t2), dao.loadTypeIdList(project, "").toSet())
        dao.update(dao.loadOne(t1)!!.apply { name = "Renamed" })
        assertEquals("Renamed", dao.loadList(t1).single().name)
        // deleteByIds removes samples by their own ids; the other sample of t2 stays.
        dao.deleteByIds(listOf(s3))
        assertEquals(listOf(s2), dao.loadList(t2).map { it.id })
    }

    @Test
    fun meshDao() {
        val dao = db.getMeshDao()
        // Card ids are the time as text, the second one greater by one and inserted second.
        val now = System.currentTimeMillis()
        dao.insertCard(MeshCardModel(cardId = "$now", folderIds = "f1", colorName = "$tag-1", data = "00"))
        dao.insertCard(MeshCardModel(cardId = "${now + 1}", folderIds = "f1,f2", colorName = "$tag-2", data = "00"))
        // the latest reading is the one shown, the record list is newest first
        assertEquals("$tag-2", dao.loadOne()!!.colorName)
        assertEquals(listOf("$tag-2", "$tag-1"), dao.loadList().filter { it.colorName.startsWith(tag) }.map { it.colorName })
        dao.update(dao.loadById("$now").apply { colorName = "$tag-renamed" })
        assertEquals("$tag-renamed", dao.loadById("$now").colorName)
        // Both cards removed by id in one call, so none with the prefix remain.
        dao.deleteCardsByIds(listOf("$now", "${now + 1}"))
        assertEquals(0, dao.loadList().count { it.colorName.startsWith(tag) })
    }

    @Test
    fun colorFolderDao() {
        val dao = db.getColorFolderDao()
        // Three folders: b saved last and on instrument "1", a in between on "1" and a favourite,
        // c saved first with no instrument and a favourite.
        dao.insert(ColorFolderModel("$tag-1", "$tag-b", instrument = "1", saveTime = "2024.01.03"))
        dao.insert(ColorFolderModel("$tag-2", "$tag-a", instrument = "1", saveTime = "2024.01.02", favorites = true))
        dao.insert(ColorFolderModel("$tag-3", "$tag-c", instrument = "", saveTime = "2024.01.01", favorites = true))
        // names strips the prefix so each folder reads as one letter; by save time b (01.03), a
        // (01.02), c (01.01), so newest first gives "bac" and oldest first "cab".
        fun names(list: List<ColorFolderModel>) = list.filter { it.name.startsWith(tag) }.map { it.name.removePrefix("$tag-") }
        // 1/2 name ascending/descending, 3/4 newest/oldest first; with no instrument connected ("") every folder
        assertEquals(listOf("abc", "cba", "bac", "cab"), (1..4).map { names(dao.loadList(it, "")).joinToString("") })
        // Newest first on instrument "1" leaves out c: b, then a.
        assertEquals(listOf("b", "a"), names(dao.loadList(3, "1")))
        // Favourites in name order are a and c; instrument "1" keeps only a.
        assertEquals(listOf("a", "c"), names(dao.loadFavoriteList(1, "")))
        assertEquals(listOf("a"), names(dao.loadFavoriteList(1, "1")))
        // The search text is c's full name, and both the plain search and the favourite search
        // with name descending find only c.
        assertEquals(listOf("c"), names(dao.loadSearchList(1, "$tag-c", "")))
        assertEquals(listOf("c"), names(dao.loadSearchFavoriteList(2, "$tag-c", "")))
        dao.update(dao.loadById("$tag-1")!!.apply { name = "$tag-d" })
        // updateTime sets a folder's update time by its id.
        dao.updateTime("$tag-1", "2024.02.01")
        assertEquals("2024.02.01", dao.loadById("$tag-1")!!.updateTime)
        // The renamed folder now sorts as "d", after a and c.
        assertEquals(listOf("a", "c", "d"), names(dao.loadList(1, "")))
        dao.delete("$tag-1")
        assertNull(dao.loadById("$tag-1"))
    }

    @Test
    fun colorCardDao() {
        val dao = db.getColorCardDao()
        val folder = "$tag-folder"
        db.getColorFolderDao().insert(ColorFolderModel(folder, "$tag-f", instrument = "", updateTime = "2000.01.01"))
        // number is the card count kept on the folder row, moved by each card insert and delete
        // below.
        fun number() = db.getColorFolderDao().loadById(folder)!!.number
        dao.insert(ColorCardModel("$tag-1", folder, "Red", "00", testTime = "2024.01.01"))
        dao.insert(ColorCardModel("$tag-2", folder, "Blue", "00", testTime = "2024.01.02"))
        assertEquals(2, number())
        // Inserting a card also sets the folder's update time to today's date string, replacing
        // the 2000.01.01 it was created with.
        assertEquals(DateUtil.getDateToString(), db.getColorFolderDao().loadById(folder)!!.updateTime)
        assertEquals(listOf("Blue", "Red"), dao.loadList(folder).map { it.colorName })
        assertEquals(listOf("Red"), dao.loadSearchList(folder, "Re").map { it.colorName })
        dao.update(dao.loadById("$tag-1").apply { colorName = "Crimson" })
        assertEquals("Crimson", dao.loadById("$tag-1").colorName)
        // Deleting one card by id and folder lowers number from 2 to 1.
        dao.delete("$tag-1", folder)
        assertEquals(1, number())
        dao.insert(ColorCardModel("$tag-3", folder, "A", "00"))
        dao.insert(ColorCardModel("$tag-4", folder, "B", "00"))
        // Deleting several cards in one call lowers number by their count, from 3 back to 1.
        dao.deleteMultiple(listOf("$tag-3", "$tag-4"), folder)
        assertEquals(listOf("Blue"), dao.loadList(folder).map { it.colorName })
        assertEquals(1, number())
        // Removing every card of the folder leaves it empty and sets number to 0.
        dao.deleteByFolderId(folder)
        assertEquals(0, dao.loadList(folder).size)
        assertEquals(0, number())
    }
}
