/*
 * Implements the app's Room database over six tables: it builds the SQLite open helper, registers
 * the tables for change tracking, offers a bulk clear, and hands out six DAOs. Room calls
 * createOpenHelper and createInvalidationTracker while it sets up the database. The open helper's
 * callback then runs createAllTables on a new file, runs onValidateSchema when an existing file
 * needs checking, and stores the opened database in onOpen. Each DAO getter builds its DAO around
 * this same instance on first use and caches it in a volatile field, so later calls and other
 * threads share that one object.
 */
package com.zenbeza.colorimeter.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zenbeza.colorimeter.data.folder.dao.ColorCardDao;
import com.zenbeza.colorimeter.data.folder.dao.ColorCardDao_Impl;
import com.zenbeza.colorimeter.data.folder.dao.ColorFolderDao;
import com.zenbeza.colorimeter.data.folder.dao.ColorFolderDao_Impl;
import com.zenbeza.colorimeter.data.test.dao.MeshDao;
import com.zenbeza.colorimeter.data.test.dao.MeshDao_Impl;
import com.zenbeza.colorimeter.data.test.dao.ProjectTestDao;
import com.zenbeza.colorimeter.data.test.dao.ProjectTestDao_Impl;
import com.zenbeza.colorimeter.data.test.dao.TestSampleDao;
import com.zenbeza.colorimeter.data.test.dao.TestSampleDao_Impl;
import com.zenbeza.colorimeter.data.test.dao.TestTypeDao;
import com.zenbeza.colorimeter.data.test.dao.TestTypeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Final concrete database; its only state of its own is the six cached DAOs, and everything else
 * comes from the RoomDatabase base class.
 */
@SuppressWarnings("unchecked")
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Stays null until getColorFolderDao first runs; volatile so a thread that reads it without the
   * lock sees a fully built DAO.
   */
  private volatile ColorFolderDao _colorFolderDao;

  /**
   * Lazily filled cache for getColorCardDao; it follows the same null-until-first-call rule.
   */
  private volatile ColorCardDao _colorCardDao;

  /**
   * Lazily filled cache for getProjectTestDao.
   */
  private volatile ProjectTestDao _projectTestDao;

  /**
   * Lazily filled cache for getTestTypeDao.
   */
  private volatile TestTypeDao _testTypeDao;

  /**
   * Lazily filled cache for getTestSampleDao.
   */
  private volatile TestSampleDao _testSampleDao;

  /**
   * Lazily filled cache for getMeshDao.
   */
  private volatile MeshDao _meshDao;

  /**
   * Builds the callback that creates, migrates and checks the schema, then asks the configured
   * factory for a helper that uses it. Creating the helper does not open the file; the callback
   * methods below run only when a database is first requested from the helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version. Of the two trailing strings, the first
    // must equal the identity hash that createAllTables stores in room_master_table. When an
    // opened file holds neither of the two values, RoomOpenHelper refuses to open it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Keyed by a caller-supplied TEXT id. Only company, remarks and operater may be null; the
        // times are stored as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `color_folder` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `company` TEXT, `remarks` TEXT, `operater` TEXT, `instrument` TEXT NOT NULL, `is_local_favorites` INTEGER NOT NULL, `favorites` INTEGER NOT NULL, `number` INTEGER NOT NULL, `save_time` TEXT NOT NULL, `update_time` TEXT NOT NULL, `is_local` INTEGER NOT NULL, `is_shared` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // folder_id is a plain column with no foreign key, so deleting a folder row leaves its
        // cards in place unless other code removes them. The lab_l, lab_a and lab_b columns are
        // nullable REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `color_card` (`card_id` TEXT NOT NULL, `folder_id` TEXT NOT NULL, `color_name` TEXT NOT NULL, `data` TEXT NOT NULL, `spectrum_step` INTEGER NOT NULL, `spectrum_start` INTEGER NOT NULL, `spectrum_end` INTEGER NOT NULL, `lab_l` REAL, `lab_a` REAL, `lab_b` REAL, `img_url` TEXT, `remarks` TEXT, `color_hex` TEXT NOT NULL, `text_color` INTEGER NOT NULL, `test_time` TEXT NOT NULL, `folder_name` TEXT NOT NULL, `favorites` INTEGER NOT NULL, `device_type` TEXT NOT NULL, `device_sn` TEXT NOT NULL, `is_local` INTEGER NOT NULL, `is_spectrum_data` INTEGER NOT NULL, PRIMARY KEY(`card_id`))");
        // An INTEGER PRIMARY KEY aliases the rowid, so inserting a null id assigns one.
        // AUTOINCREMENT stops ids of deleted rows from being handed out again. Unlike
        // color_folder, save_time and update_time are nullable INTEGERs here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `company` TEXT, `remarks` TEXT, `operater` TEXT, `instrument` TEXT NOT NULL, `save_time` INTEGER, `update_time` INTEGER)");
        // Rows are tied to project_test only through the project_test_id value; no constraint
        // enforces that the parent exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project_test_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `project_test_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `data` TEXT NOT NULL, `spectrum_step` INTEGER NOT NULL, `spectrum_start` INTEGER NOT NULL, `spectrum_end` INTEGER NOT NULL, `color` TEXT NOT NULL, `text_color` INTEGER NOT NULL, `test_time` INTEGER)");
        // Each sample stores both its test id and its type id as plain integers, with no
        // constraint on either.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project_test_sample` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `project_test_id` INTEGER NOT NULL, `project_test_type_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `data` TEXT NOT NULL, `spectrum_step` INTEGER NOT NULL, `spectrum_start` INTEGER NOT NULL, `spectrum_end` INTEGER NOT NULL, `color` TEXT NOT NULL, `text_color` INTEGER NOT NULL, `test_time` INTEGER)");
        // Has a similar shape to color_card, keyed by card_id. It has folder_ids in place of
        // folder_id and lacks the lab, folder_name, favorites and is_local columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `project_mesh` (`card_id` TEXT NOT NULL, `folder_ids` TEXT NOT NULL, `color_name` TEXT NOT NULL, `data` TEXT NOT NULL, `spectrum_step` INTEGER NOT NULL, `spectrum_start` INTEGER NOT NULL, `spectrum_end` INTEGER NOT NULL, `img_url` TEXT, `remarks` TEXT, `color_hex` TEXT NOT NULL, `text_color` INTEGER NOT NULL, `test_time` TEXT NOT NULL, `device_type` TEXT NOT NULL, `device_sn` TEXT NOT NULL, `is_spectrum_data` INTEGER NOT NULL, PRIMARY KEY(`card_id`))");
        // Bookkeeping table in which Room keeps the schema's identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps a single row, so running this again after a
        // destructive rebuild overwrites the hash instead of failing on the key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8c4cf90a1acf859d54a75f7038fe01d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `color_folder`");
        _db.execSQL("DROP TABLE IF EXISTS `color_card`");
        _db.execSQL("DROP TABLE IF EXISTS `project_test`");
        _db.execSQL("DROP TABLE IF EXISTS `project_test_type`");
        _db.execSQL("DROP TABLE IF EXISTS `project_test_sample`");
        _db.execSQL("DROP TABLE IF EXISTS `project_mesh`");
        // mCallbacks is null when the builder registered no callbacks. Otherwise each callback
        // learns of the lost data after the tables are already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the database before tracking starts and before any callback runs, so queries made
        // from callbacks or by the tracker use this connection.
        mDatabase = _db;
        // Sets up change tracking on the open connection before callbacks run, so writes made in
        // onOpen callbacks already notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migrations change tables, so the triggers cannot
        // fail against altered tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The capacity is the table's column count, 13, which the puts below add.
        final HashMap<String, TableInfo.Column> _columnsColorFolder = new HashMap<String, TableInfo.Column>(13);
        // The Column arguments are name, declared type, not-null flag, position in the primary key
        // (1 for the first key column, 0 for none), default value (none here), and source. Here id
        // is TEXT, NOT NULL and the sole key column.
        _columnsColorFolder.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false mirrors the absence of NOT NULL on company in createAllTables; a file where this
        // column is NOT NULL would fail validation.
        _columnsColorFolder.put("company", new TableInfo.Column("company", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("operater", new TableInfo.Column("operater", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("instrument", new TableInfo.Column("instrument", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("is_local_favorites", new TableInfo.Column("is_local_favorites", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("favorites", new TableInfo.Column("favorites", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("save_time", new TableInfo.Column("save_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("update_time", new TableInfo.Column("update_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("is_local", new TableInfo.Column("is_local", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorFolder.put("is_shared", new TableInfo.Column("is_shared", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysColorFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesColorFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoColorFolder = new TableInfo("color_folder", _columnsColorFolder, _foreignKeysColorFolder, _indicesColorFolder);
        // Reads the actual columns, keys and indices of color_folder from the opened file.
        final TableInfo _existingColorFolder = TableInfo.read(_db, "color_folder");
        // Any difference in a column's name, type, nullability or key position makes the tables
        // unequal.
        if (!_infoColorFolder.equals(_existingColorFolder)) {
          // The message names the table and the model class, then prints the expected and found
          // structures, so a failure shows exactly which column drifted.
          return new RoomOpenHelper.ValidationResult(false, "color_folder(com.zenbeza.colorimeter.data.folder.model.ColorFolderModel).\n"
                  + " Expected:\n" + _infoColorFolder + "\n"
                  + " Found:\n" + _existingColorFolder);
        }
        // color_card is validated the same way against its 21 columns.
        final HashMap<String, TableInfo.Column> _columnsColorCard = new HashMap<String, TableInfo.Column>(21);
        _columnsColorCard.put("card_id", new TableInfo.Column("card_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("folder_id", new TableInfo.Column("folder_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("color_name", new TableInfo.Column("color_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("spectrum_step", new TableInfo.Column("spectrum_step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("spectrum_start", new TableInfo.Column("spectrum_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("spectrum_end", new TableInfo.Column("spectrum_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The three lab columns are the only REAL columns in the schema, and all three may be
        // null.
        _columnsColorCard.put("lab_l", new TableInfo.Column("lab_l", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("lab_a", new TableInfo.Column("lab_a", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("lab_b", new TableInfo.Column("lab_b", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("color_hex", new TableInfo.Column("color_hex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("test_time", new TableInfo.Column("test_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("folder_name", new TableInfo.Column("folder_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("favorites", new TableInfo.Column("favorites", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("device_sn", new TableInfo.Column("device_sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("is_local", new TableInfo.Column("is_local", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsColorCard.put("is_spectrum_data", new TableInfo.Column("is_spectrum_data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysColorCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesColorCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoColorCard = new TableInfo("color_card", _columnsColorCard, _foreignKeysColorCard, _indicesColorCard);
        final TableInfo _existingColorCard = TableInfo.read(_db, "color_card");
        if (!_infoColorCard.equals(_existingColorCard)) {
          return new RoomOpenHelper.ValidationResult(false, "color_card(com.zenbeza.colorimeter.data.folder.model.ColorCardModel).\n"
                  + " Expected:\n" + _infoColorCard + "\n"
                  + " Found:\n" + _existingColorCard);
        }
        // project_test has 8 columns to match.
        final HashMap<String, TableInfo.Column> _columnsProjectTest = new HashMap<String, TableInfo.Column>(8);
        // The id is the key (position 1) yet not-null is false. This matches the create statement,
        // which declares INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so the file reports
        // the column as nullable.
        _columnsProjectTest.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTest.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTest.put("company", new TableInfo.Column("company", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTest.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTest.put("operater", new TableInfo.Column("operater", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTest.put("instrument", new TableInfo.Column("instrument", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These timestamps are nullable INTEGERs here, while color_folder requires TEXT values.
        _columnsProjectTest.put("save_time", new TableInfo.Column("save_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTest.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectTest = new TableInfo("project_test", _columnsProjectTest, _foreignKeysProjectTest, _indicesProjectTest);
        final TableInfo _existingProjectTest = TableInfo.read(_db, "project_test");
        if (!_infoProjectTest.equals(_existingProjectTest)) {
          return new RoomOpenHelper.ValidationResult(false, "project_test(com.zenbeza.colorimeter.data.test.model.ProjectTestModel).\n"
                  + " Expected:\n" + _infoProjectTest + "\n"
                  + " Found:\n" + _existingProjectTest);
        }
        // project_test_type has 10 columns; its id follows the same nullable-key rule as
        // project_test.
        final HashMap<String, TableInfo.Column> _columnsProjectTestType = new HashMap<String, TableInfo.Column>(10);
        _columnsProjectTestType.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("project_test_id", new TableInfo.Column("project_test_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("spectrum_step", new TableInfo.Column("spectrum_step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("spectrum_start", new TableInfo.Column("spectrum_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("spectrum_end", new TableInfo.Column("spectrum_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestType.put("test_time", new TableInfo.Column("test_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectTestType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectTestType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectTestType = new TableInfo("project_test_type", _columnsProjectTestType, _foreignKeysProjectTestType, _indicesProjectTestType);
        final TableInfo _existingProjectTestType = TableInfo.read(_db, "project_test_type");
        if (!_infoProjectTestType.equals(_existingProjectTestType)) {
          return new RoomOpenHelper.ValidationResult(false, "project_test_type(com.zenbeza.colorimeter.data.test.model.TestTypeModel).\n"
                  + " Expected:\n" + _infoProjectTestType + "\n"
                  + " Found:\n" + _existingProjectTestType);
        }
        // project_test_sample has 11 columns, carrying both parent ids as required integers.
        final HashMap<String, TableInfo.Column> _columnsProjectTestSample = new HashMap<String, TableInfo.Column>(11);
        _columnsProjectTestSample.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("project_test_id", new TableInfo.Column("project_test_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("project_test_type_id", new TableInfo.Column("project_test_type_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("spectrum_step", new TableInfo.Column("spectrum_step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("spectrum_start", new TableInfo.Column("spectrum_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("spectrum_end", new TableInfo.Column("spectrum_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectTestSample.put("test_time", new TableInfo.Column("test_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectTestSample = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectTestSample = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectTestSample = new TableInfo("project_test_sample", _columnsProjectTestSample, _foreignKeysProjectTestSample, _indicesProjectTestSample);
        final TableInfo _existingProjectTestSample = TableInfo.read(_db, "project_test_sample");
        if (!_infoProjectTestSample.equals(_existingProjectTestSample)) {
          return new RoomOpenHelper.ValidationResult(false, "project_test_sample(com.zenbeza.colorimeter.data.test.model.TestSampleModel).\n"
                  + " Expected:\n" + _infoProjectTestSample + "\n"
                  + " Found:\n" + _existingProjectTestSample);
        }
        // project_mesh has 15 columns, keyed by TEXT card_id like color_card.
        final HashMap<String, TableInfo.Column> _columnsProjectMesh = new HashMap<String, TableInfo.Column>(15);
        _columnsProjectMesh.put("card_id", new TableInfo.Column("card_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("folder_ids", new TableInfo.Column("folder_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("color_name", new TableInfo.Column("color_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("spectrum_step", new TableInfo.Column("spectrum_step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("spectrum_start", new TableInfo.Column("spectrum_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("spectrum_end", new TableInfo.Column("spectrum_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("color_hex", new TableInfo.Column("color_hex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("text_color", new TableInfo.Column("text_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("test_time", new TableInfo.Column("test_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("device_type", new TableInfo.Column("device_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("device_sn", new TableInfo.Column("device_sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectMesh.put("is_spectrum_data", new TableInfo.Column("is_spectrum_data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectMesh = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectMesh = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectMesh = new TableInfo("project_mesh", _columnsProjectMesh, _foreignKeysProjectMesh, _indicesProjectMesh);
        final TableInfo _existingProjectMesh = TableInfo.read(_db, "project_mesh");
        if (!_infoProjectMesh.equals(_existingProjectMesh)) {
          return new RoomOpenHelper.ValidationResult(false, "project_mesh(com.zenbeza.colorimeter.data.test.model.MeshCardModel).\n"
                  + " Expected:\n" + _infoProjectMesh + "\n"
                  + " Found:\n" + _existingProjectMesh);
        }
        // Reached only when all six tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8c4cf90a1acf859d54a75f7038fe01d", "cf085e15e0b9635524639470d3ea011d");
    // The database file name comes from the configuration. A null name gives an in-memory database
    // that disappears when it is closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so this method does not fix which SQLite helper is
    // used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables exactly; a table missing from this list would
    // change without telling observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "color_folder","color_card","project_test","project_test_type","project_test_sample","project_mesh");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // This may open or create the file, which runs the callback methods above first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The six deletes share one transaction, so a failure partway rolls back all of them rather
      // than leaving some tables cleared.
      super.beginTransaction();
      // A bare DELETE keeps each table's structure and does not reset the AUTOINCREMENT counters.
      // For example, if project_test last used id 7, the next insert after a clear still gets 8.
      _db.execSQL("DELETE FROM `color_folder`");
      _db.execSQL("DELETE FROM `color_card`");
      _db.execSQL("DELETE FROM `project_test`");
      _db.execSQL("DELETE FROM `project_test_type`");
      _db.execSQL("DELETE FROM `project_test_sample`");
      _db.execSQL("DELETE FROM `project_mesh`");
      // Without this mark, the endTransaction in finally rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed before the cleanup
      // steps.
      super.endTransaction();
      // Forces a full WAL checkpoint so deleted pages reach the main file; the returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // the one just ended was only nested, so compacting is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ColorFolderDao getColorFolderDao() {
    if (_colorFolderDao != null) {
      return _colorFolderDao;
    } else {
      synchronized(this) {
        if(_colorFolderDao == null) {
          // The DAO receives this database and runs its queries through it.
          _colorFolderDao = new ColorFolderDao_Impl(this);
        }
        return _colorFolderDao;
      }
    }
  }

  @Override
  public ColorCardDao getColorCardDao() {
    if (_colorCardDao != null) {
      return _colorCardDao;
    } else {
      synchronized(this) {
        if(_colorCardDao == null) {
          _colorCardDao = new ColorCardDao_Impl(this);
        }
        return _colorCardDao;
      }
    }
  }

  @Override
  public ProjectTestDao getProjectTestDao() {
    if (_projectTestDao != null) {
      return _projectTestDao;
    } else {
      synchronized(this) {
        if(_projectTestDao == null) {
          _projectTestDao = new ProjectTestDao_Impl(this);
        }
        return _projectTestDao;
      }
    }
  }

  @Override
  public TestTypeDao getTestTypeDao() {
    if (_testTypeDao != null) {
      return _testTypeDao;
    } else {
      synchronized(this) {
        if(_testTypeDao == null) {
          _testTypeDao = new TestTypeDao_Impl(this);
        }
        return _testTypeDao;
      }
    }
  }

  @Override
  public TestSampleDao getTestSampleDao() {
    if (_testSampleDao != null) {
      return _testSampleDao;
    } else {
      synchronized(this) {
        if(_testSampleDao == null) {
          _testSampleDao = new TestSampleDao_Impl(this);
        }
        return _testSampleDao;
      }
    }
  }

  @Override
  public MeshDao getMeshDao() {
    if (_meshDao != null) {
      return _meshDao;
    } else {
      synchronized(this) {
        if(_meshDao == null) {
          _meshDao = new MeshDao_Impl(this);
        }
        return _meshDao;
      }
    }
  }
}
