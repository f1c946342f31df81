/*
 * Maps ColorFolderModel objects to and from rows of the color_folder table through a Room database
 * handle, implementing ColorFolderDao. The constructor builds four reusable statement holders: an
 * insert-or-replace adapter, an update-or-replace adapter, and shared statements that set
 * update_time or delete by id. The write methods borrow these holders inside a begin,
 * set-successful, end transaction. The read methods bind arguments by position into pooled
 * queries, turn each cursor row into a model, and close the cursor and release the query in
 * finally. All four list queries share the same instrument filter and the same numeric order code,
 * which picks one of four sort keys.
 */
package com.zenbeza.colorimeter.data.folder.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenbeza.colorimeter.data.folder.model.ColorFolderModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ColorFolderDao_Impl implements ColorFolderDao {
  // Database handle used by every method for transactions, queries and the statement holders
  // below; it is fixed at construction.
  private final RoomDatabase __db;

  // Holds the insert-or-replace statement for a whole ColorFolderModel; only insert uses it.
  private final EntityInsertionAdapter<ColorFolderModel> __insertionAdapterOfColorFolderModel;

  // Holds the full-row update statement keyed on id; only update uses it.
  private final EntityDeletionOrUpdateAdapter<ColorFolderModel> __updateAdapterOfColorFolderModel;

  // Reusable statement that changes only update_time for one id, so the other columns of that row
  // are left untouched.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  // Reusable statement that removes rows by id; only delete uses it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Wires each holder to the given database and supplies its SQL through createQuery. No rows are
  // read or written here, so building the DAO does no database work of its own.
  public ColorFolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfColorFolderModel = new EntityInsertionAdapter<ColorFolderModel>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder positions that bind below relies on: 1 is id, 7 is
        // is_local_favorites, 12 is is_local and 13 is is_shared. Reordering the columns without
        // renumbering bind would store values in the wrong columns. OR REPLACE means that a row
        // clashing with the new one on a uniqueness constraint is deleted first, so inserting a
        // model whose key already exists overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `color_folder` (`id`,`name`,`company`,`remarks`,`operater`,`instrument`,`is_local_favorites`,`favorites`,`number`,`save_time`,`update_time`,`is_local`,`is_shared`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ColorFolderModel value) {
        // Each nullable string field goes through the same check, because bindString cannot take
        // null; a null field is stored as SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCompany() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompany());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemarks());
        }
        if (value.getOperater() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOperater());
        }
        if (value.getInstrument() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getInstrument());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0. The readers turn them back
        // with "!= 0", so any non-zero value read back counts as true.
        _tmp = value.isLocalFavorites() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getFavorites() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The int number widens to long for bindLong with no loss. Because it is a primitive, it
        // never needs the null branch that the string fields use.
        stmt.bindLong(9, value.getNumber());
        if (value.getSaveTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSaveTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        final int _tmp_2;
        // is_local is filled from isLocalData. The column name and the accessor name differ, so
        // both have to be kept in step when either is renamed.
        _tmp_2 = value.isLocalData() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isShared() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
      }
    };
    this.__updateAdapterOfColorFolderModel = new EntityDeletionOrUpdateAdapter<ColorFolderModel>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, id included, on the row whose current id equals placeholder 14. OR
        // REPLACE lets the update go through even when the new values clash with another row's
        // unique constraint; the clashing row is removed.
        return "UPDATE OR REPLACE `color_folder` SET `id` = ?,`name` = ?,`company` = ?,`remarks` = ?,`operater` = ?,`instrument` = ?,`is_local_favorites` = ?,`favorites` = ?,`number` = ?,`save_time` = ?,`update_time` = ?,`is_local` = ?,`is_shared` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ColorFolderModel value) {
        // Placeholders 1 to 13 are bound exactly as in the insert adapter, so both adapters write
        // the same value to each column.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCompany() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompany());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRemarks());
        }
        if (value.getOperater() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOperater());
        }
        if (value.getInstrument() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getInstrument());
        }
        final int _tmp;
        _tmp = value.isLocalFavorites() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getFavorites() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindLong(9, value.getNumber());
        if (value.getSaveTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSaveTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdateTime());
        }
        final int _tmp_2;
        _tmp_2 = value.isLocalData() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isShared() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        // Placeholder 14 is the WHERE id and gets the same id as placeholder 1. A model therefore
        // updates the row it already identifies, and its id never changes through this path. A
        // null id binds NULL, and "id = NULL" matches no row.
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new time comes first and the id second, which is the reverse of the updateTime
        // parameter order. updateTime binds its arguments to match this SQL.
        final String _query = "Update color_folder set update_time = ? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row whose id equals the argument; a NULL argument matches nothing.
        final String _query = "delete from color_folder where id=?";
        return _query;
      }
    };
  }

  // Returns the value from insertAndReturnId for the single row written by the insert-or-replace
  // statement. The work runs in its own transaction, which joins any transaction the caller
  // already has open on this database.
  @Override
  public long insert(ColorFolderModel colorFolder) {
    // Room throws here if the call is made while a suspending transaction is in progress, so this
    // blocking method has to be called outside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfColorFolderModel.insertAndReturnId(colorFolder);
      // Marking success before endTransaction makes the insert commit. If insertAndReturnId
      // throws, this line is skipped and the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Writes every field of the model onto the row with the same id. If no row has that id, nothing
  // is written and no error is raised.
  @Override
  public void update(ColorFolderModel colorFolder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the update statement. The number of affected rows it yields is
      // dropped, so callers cannot tell whether a row matched.
      __updateAdapterOfColorFolderModel.handle(colorFolder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets update_time on the row matching id and leaves all other columns as they are. For example,
  // updateTime("f1", "t1") binds "t1" at position 1 and "f1" at position 2, giving "update_time =
  // 't1' where id = 'f1'".
  @Override
  public void updateTime(String id, String updateTime) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the holder's shared compiled statement while it is not in use, and a
    // separate one otherwise. Every acquire must be paired with release, which happens in finally
    // below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    int _argIndex = 1;
    if (updateTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updateTime);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // Arguments are bound before the transaction opens. Binding only fills the statement, so the
    // transaction covers just the write itself.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction even when the update throws, so the holder
      // can hand it out again on the next call.
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  // Removes the rows matching id in a single transaction. A null id or an id with no row leaves
  // the table unchanged, and the number of deleted rows is not reported.
  @Override
  public void delete(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the affected row count, which is ignored here as in
      // updateTime.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Returns the first row whose id equals the argument, or null when no row matches. A null id
  // binds NULL, and "id = NULL" never matches, so a null id always returns null.
  @Override
  public ColorFolderModel loadById(String id) {
    final String _sql = "Select * from color_folder where id=?";
    // Takes a query object from Room's pool sized for exactly one argument. The count must equal
    // the number of placeholders in _sql, and the object goes back to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal and returns a cursor that this method owns and
    // must close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the SELECT * column order does not matter. A
      // missing column makes this throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfOperater = CursorUtil.getColumnIndexOrThrow(_cursor, "operater");
      final int _cursorIndexOfInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument");
      final int _cursorIndexOfLocalFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_favorites");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "save_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfLocalData = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final ColorFolderModel _result;
      // Only the first row is used; if the query returned more than one row, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpOperater;
        _tmpOperater = _cursor.getString(_cursorIndexOfOperater);
        final String _tmpInstrument;
        _tmpInstrument = _cursor.getString(_cursorIndexOfInstrument);
        final boolean _tmpLocalFavorites;
        // Integers read back as booleans with "!= 0", mirroring the 1/0 written by the adapters.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocalFavorites);
        _tmpLocalFavorites = _tmp != 0;
        final boolean _tmpFavorites;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp_1 != 0;
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        final String _tmpSaveTime;
        _tmpSaveTime = _cursor.getString(_cursorIndexOfSaveTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final boolean _tmpLocalData;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalData);
        _tmpLocalData = _tmp_2 != 0;
        final boolean _tmpShared;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShared);
        _tmpShared = _tmp_3 != 0;
        // Constructor arguments follow the same field order as the adapters' placeholders 1 to 13.
        // Changing the ColorFolderModel constructor means updating each such call in this class.
        _result = new ColorFolderModel(_tmpId,_tmpName,_tmpCompany,_tmpRemarks,_tmpOperater,_tmpInstrument,_tmpLocalFavorites,_tmpFavorites,_tmpNumber,_tmpSaveTime,_tmpUpdateTime,_tmpLocalData,_tmpShared);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether the read succeeds or throws, so
      // a failed lookup does not keep the pooled object.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all folders for one instrument, or every folder when instrument is the empty string,
  // sorted by the order code. A null instrument makes both "? = ''" and "instrument=?" evaluate to
  // NULL, so the query returns an empty list. The result is never null.
  @Override
  public List<ColorFolderModel> loadList(int order, String instrument) {
    // The order code works through four CASE keys that are NULL unless the code matches. For
    // example, order 3 leaves the first two keys NULL on every row, so the third key, save_time
    // DESC, decides the order. Codes 1 and 2 sort by name ascending and descending, and code 4
    // sorts by save_time ascending. Any other code makes every key NULL, which leaves the row
    // order up to SQLite. save_time is bound as a string, so it sorts as text.
    final String _sql = "Select * from color_folder where ? = '' or instrument=? order by CASE WHEN ? = 1 THEN name END ASC, CASE WHEN ? = 2 THEN name END DESC,CASE WHEN ? = 3 THEN save_time END DESC,CASE WHEN ? = 4 THEN save_time END ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    // The instrument is bound twice: once for the empty-string test and once for the equality
    // test. The two positions must always carry the same value.
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 2;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 3;
    // The order value fills all four CASE placeholders, 3 to 6. Each CASE compares the same code
    // against its own constant.
    _statement.bindLong(_argIndex, order);
    _argIndex = 4;
    _statement.bindLong(_argIndex, order);
    _argIndex = 5;
    _statement.bindLong(_argIndex, order);
    _argIndex = 6;
    _statement.bindLong(_argIndex, order);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfOperater = CursorUtil.getColumnIndexOrThrow(_cursor, "operater");
      final int _cursorIndexOfInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument");
      final int _cursorIndexOfLocalFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_favorites");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "save_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfLocalData = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      // The list is presized to the cursor's row count and filled in cursor order, so it keeps the
      // SQL ordering.
      final List<ColorFolderModel> _result = new ArrayList<ColorFolderModel>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty result skips the loop and returns an
      // empty list.
      while(_cursor.moveToNext()) {
        final ColorFolderModel _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpOperater;
        _tmpOperater = _cursor.getString(_cursorIndexOfOperater);
        final String _tmpInstrument;
        _tmpInstrument = _cursor.getString(_cursorIndexOfInstrument);
        final boolean _tmpLocalFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocalFavorites);
        _tmpLocalFavorites = _tmp != 0;
        final boolean _tmpFavorites;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp_1 != 0;
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        final String _tmpSaveTime;
        _tmpSaveTime = _cursor.getString(_cursorIndexOfSaveTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final boolean _tmpLocalData;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalData);
        _tmpLocalData = _tmp_2 != 0;
        final boolean _tmpShared;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShared);
        _tmpShared = _tmp_3 != 0;
        _item = new ColorFolderModel(_tmpId,_tmpName,_tmpCompany,_tmpRemarks,_tmpOperater,_tmpInstrument,_tmpLocalFavorites,_tmpFavorites,_tmpNumber,_tmpSaveTime,_tmpUpdateTime,_tmpLocalData,_tmpShared);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like loadList but also keeps only folders whose name contains input. An empty input becomes
  // the pattern '%%', which matches every non-null name. A null input turns the whole pattern into
  // NULL, so nothing matches.
  @Override
  public List<ColorFolderModel> loadSearchList(int order, String input, String instrument) {
    // input is joined between two '%' wildcards. Any '%' or '_' the caller includes therefore also
    // acts as a wildcard. With SQLite's default LIKE, ASCII letters match regardless of case. The
    // instrument test is wrapped in parentheses so that it combines with the name match as one
    // condition.
    final String _sql = "Select * from color_folder where name like '%' || ? || '%' and (? = '' or instrument=?) order by CASE WHEN ? = 1 THEN name END ASC, CASE WHEN ? = 2 THEN name END DESC,CASE WHEN ? = 3 THEN save_time END DESC,CASE WHEN ? = 4 THEN save_time END ASC";
    // Seven placeholders are used: input at 1, instrument at 2 and 3, and order at 4 to 7. The
    // pool size must match this count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    // input is bound first because its placeholder is the first in the SQL, ahead of the
    // instrument placeholders.
    if (input == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, input);
    }
    _argIndex = 2;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 3;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    // The order code starts at position 4 here, one later than in loadList, because the search
    // text takes position 1.
    _argIndex = 4;
    _statement.bindLong(_argIndex, order);
    _argIndex = 5;
    _statement.bindLong(_argIndex, order);
    _argIndex = 6;
    _statement.bindLong(_argIndex, order);
    _argIndex = 7;
    _statement.bindLong(_argIndex, order);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfOperater = CursorUtil.getColumnIndexOrThrow(_cursor, "operater");
      final int _cursorIndexOfInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument");
      final int _cursorIndexOfLocalFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_favorites");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "save_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfLocalData = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final List<ColorFolderModel> _result = new ArrayList<ColorFolderModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ColorFolderModel _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpOperater;
        _tmpOperater = _cursor.getString(_cursorIndexOfOperater);
        final String _tmpInstrument;
        _tmpInstrument = _cursor.getString(_cursorIndexOfInstrument);
        final boolean _tmpLocalFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocalFavorites);
        _tmpLocalFavorites = _tmp != 0;
        final boolean _tmpFavorites;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp_1 != 0;
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        final String _tmpSaveTime;
        _tmpSaveTime = _cursor.getString(_cursorIndexOfSaveTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final boolean _tmpLocalData;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalData);
        _tmpLocalData = _tmp_2 != 0;
        final boolean _tmpShared;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShared);
        _tmpShared = _tmp_3 != 0;
        _item = new ColorFolderModel(_tmpId,_tmpName,_tmpCompany,_tmpRemarks,_tmpOperater,_tmpInstrument,_tmpLocalFavorites,_tmpFavorites,_tmpNumber,_tmpSaveTime,_tmpUpdateTime,_tmpLocalData,_tmpShared);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filtering and ordering as loadList, restricted to rows whose favorites column is
  // non-zero. An empty instrument returns favorites across all instruments; a null instrument
  // returns an empty list.
  @Override
  public List<ColorFolderModel> loadFavoriteList(int order, String instrument) {
    // "where favorites" treats the stored integer as a truth value, so 1 passes and 0 or NULL is
    // dropped. is_local_favorites does not take part in this filter.
    final String _sql = "Select * from color_folder where favorites and (? = '' or instrument=?) order by CASE WHEN ? = 1 THEN name END ASC, CASE WHEN ? = 2 THEN name END DESC,CASE WHEN ? = 3 THEN save_time END DESC,CASE WHEN ? = 4 THEN save_time END ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 2;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, order);
    _argIndex = 4;
    _statement.bindLong(_argIndex, order);
    _argIndex = 5;
    _statement.bindLong(_argIndex, order);
    _argIndex = 6;
    _statement.bindLong(_argIndex, order);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfOperater = CursorUtil.getColumnIndexOrThrow(_cursor, "operater");
      final int _cursorIndexOfInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument");
      final int _cursorIndexOfLocalFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_favorites");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "save_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfLocalData = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      // Each row is mapped the same way as in the other list readers. A favorite list can still be
      // empty, and it is returned as an empty list rather than null.
      final List<ColorFolderModel> _result = new ArrayList<ColorFolderModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ColorFolderModel _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpOperater;
        _tmpOperater = _cursor.getString(_cursorIndexOfOperater);
        final String _tmpInstrument;
        _tmpInstrument = _cursor.getString(_cursorIndexOfInstrument);
        final boolean _tmpLocalFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocalFavorites);
        _tmpLocalFavorites = _tmp != 0;
        final boolean _tmpFavorites;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp_1 != 0;
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        final String _tmpSaveTime;
        _tmpSaveTime = _cursor.getString(_cursorIndexOfSaveTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final boolean _tmpLocalData;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalData);
        _tmpLocalData = _tmp_2 != 0;
        final boolean _tmpShared;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShared);
        _tmpShared = _tmp_3 != 0;
        _item = new ColorFolderModel(_tmpId,_tmpName,_tmpCompany,_tmpRemarks,_tmpOperater,_tmpInstrument,_tmpLocalFavorites,_tmpFavorites,_tmpNumber,_tmpSaveTime,_tmpUpdateTime,_tmpLocalData,_tmpShared);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Combines the name search of loadSearchList with the favorites filter of loadFavoriteList.
  // Folders must contain input in their name, have favorites set and pass the instrument test, and
  // they are sorted by the same four order codes.
  @Override
  public List<ColorFolderModel> loadSearchFavoriteList(int order, String input, String instrument) {
    // The name match, the favorites test and the instrument test all have to hold for a row to be
    // kept. For example, input "a" and instrument "" with order 1 return every favorite whose name
    // contains "a", sorted by name ascending.
    final String _sql = "Select * from color_folder where name like '%' || ? || '%' and favorites and (? = '' or instrument=?) order by CASE WHEN ? = 1 THEN name END ASC, CASE WHEN ? = 2 THEN name END DESC,CASE WHEN ? = 3 THEN save_time END DESC,CASE WHEN ? = 4 THEN save_time END ASC";
    // Argument positions are the same as in loadSearchList: input at 1, instrument at 2 and 3, and
    // order at 4 to 7.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    if (input == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, input);
    }
    _argIndex = 2;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 3;
    if (instrument == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrument);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, order);
    _argIndex = 5;
    _statement.bindLong(_argIndex, order);
    _argIndex = 6;
    _statement.bindLong(_argIndex, order);
    _argIndex = 7;
    _statement.bindLong(_argIndex, order);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfOperater = CursorUtil.getColumnIndexOrThrow(_cursor, "operater");
      final int _cursorIndexOfInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument");
      final int _cursorIndexOfLocalFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local_favorites");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "save_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfLocalData = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfShared = CursorUtil.getColumnIndexOrThrow(_cursor, "is_shared");
      final List<ColorFolderModel> _result = new ArrayList<ColorFolderModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ColorFolderModel _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCompany;
        _tmpCompany = _cursor.getString(_cursorIndexOfCompany);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpOperater;
        _tmpOperater = _cursor.getString(_cursorIndexOfOperater);
        final String _tmpInstrument;
        _tmpInstrument = _cursor.getString(_cursorIndexOfInstrument);
        final boolean _tmpLocalFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocalFavorites);
        _tmpLocalFavorites = _tmp != 0;
        final boolean _tmpFavorites;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp_1 != 0;
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        final String _tmpSaveTime;
        _tmpSaveTime = _cursor.getString(_cursorIndexOfSaveTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final boolean _tmpLocalData;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLocalData);
        _tmpLocalData = _tmp_2 != 0;
        final boolean _tmpShared;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfShared);
        _tmpShared = _tmp_3 != 0;
        // The model is built from the row's values in adapter field order and appended, so the
        // list follows the SQL sort.
        _item = new ColorFolderModel(_tmpId,_tmpName,_tmpCompany,_tmpRemarks,_tmpOperater,_tmpInstrument,_tmpLocalFavorites,_tmpFavorites,_tmpNumber,_tmpSaveTime,_tmpUpdateTime,_tmpLocalData,_tmpShared);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query here also happens when a column lookup or row
      // read throws partway through the list.
      _cursor.close();
      _statement.release();
    }
  }
}
