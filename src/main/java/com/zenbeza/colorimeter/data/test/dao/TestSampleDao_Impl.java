/*
 * Maps TestSampleModel objects to and from project_test_sample rows, each carrying a project id
 * (project_test_id) and a standard id (project_test_type_id). Inserts and updates share __bind for
 * the eleven columns. Every model read goes through __queryList and __entityCursorConverter, while
 * the count and id queries read their single column directly. Deletes by one key reuse a pooled
 * SharedSQLiteStatement, the batch delete compiles an IN statement per call, and name searches
 * bind one value three times through __bindSearchName. Each write runs in its own transaction.
 */
package com.zenbeza.colorimeter.data.test.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenbeza.colorimeter.data.DateConverter;
import com.zenbeza.colorimeter.data.test.model.TestSampleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the project_test_sample table (the samples measured against a standard). Rows come
 * back in the order they were stored.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TestSampleDao_Impl implements TestSampleDao {
  private final RoomDatabase __db;

  private final DateConverter __dateConverter = new DateConverter();

  private final EntityInsertionAdapter<TestSampleModel> __insertionAdapterOfTestSampleModel;

  // Plain @Update: a constraint conflict aborts instead of replacing.
  private final EntityDeletionOrUpdateAdapter<TestSampleModel> __updateAdapterOfTestSampleModel;

  // Each SharedSQLiteStatement compiles its delete once and hands it out through acquire. Every
  // acquire must be paired with release, and the key is rebound on each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTypeId;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public TestSampleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: an existing id is overwritten rather than rejected.
    this.__insertionAdapterOfTestSampleModel = new EntityInsertionAdapter<TestSampleModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `project_test_sample` (`id`,`project_test_id`,`project_test_type_id`,`name`,`data`,`spectrum_step`,`spectrum_start`,`spectrum_end`,`color`,`text_color`,`test_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestSampleModel value) {
        __bind(stmt, value);
      }
    };
    // Twelve parameters: the eleven columns from __bind, then the id for the WHERE. A null id
    // binds NULL there and matches no row.
    this.__updateAdapterOfTestSampleModel = new EntityDeletionOrUpdateAdapter<TestSampleModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `project_test_sample` SET `id` = ?,`project_test_id` = ?,`project_test_type_id` = ?,`name` = ?,`data` = ?,`spectrum_step` = ?,`spectrum_start` = ?,`spectrum_end` = ?,`color` = ?,`text_color` = ?,`test_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestSampleModel value) {
        __bind(stmt, value);
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByTypeId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from project_test_sample where project_test_type_id=?";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from project_test_sample where id=?";
      }
    };
  }

  // Binds parameters 1 to 11 in the column order that both statements list. Name, data and color
  // use bindString with no null check, so they must be non-null. The int spectrum fields and
  // textColor widen to long, and test_time binds NULL when absent.
  private void __bind(SupportSQLiteStatement stmt, TestSampleModel value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    stmt.bindLong(2, value.getTestId());
    stmt.bindLong(3, value.getTypeId());
    stmt.bindString(4, value.getName());
    stmt.bindString(5, value.getData());
    stmt.bindLong(6, value.getSpectrumStep());
    stmt.bindLong(7, value.getSpectrumStart());
    stmt.bindLong(8, value.getSpectrumEnd());
    stmt.bindString(9, value.getColor());
    stmt.bindLong(10, value.getTextColor());
    if (value.getTestTime() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindLong(11, __dateConverter.converterDate(value.getTestTime()));
    }
  }

  // Looks columns up by name for every row. The int columns come back through getInt, and only id
  // and test_time are tested for NULL, so they alone can become null fields.
  private TestSampleModel __entityCursorConverter(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTestId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_test_id");
    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_test_type_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
    final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
    final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
    final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
    final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
    return new TestSampleModel(
        _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId),
        _cursor.getLong(_cursorIndexOfTestId),
        _cursor.getLong(_cursorIndexOfTypeId),
        _cursor.getString(_cursorIndexOfName),
        _cursor.getString(_cursorIndexOfData),
        _cursor.getInt(_cursorIndexOfSpectrumStep),
        _cursor.getInt(_cursorIndexOfSpectrumStart),
        _cursor.getInt(_cursorIndexOfSpectrumEnd),
        _cursor.getString(_cursorIndexOfColor),
        _cursor.getInt(_cursorIndexOfTextColor),
        _cursor.isNull(_cursorIndexOfTestTime) ? null : __dateConverter.revertDate(_cursor.getLong(_cursorIndexOfTestTime)));
  }

  // Returns each row as a model, or an empty list, never null. The finally block closes the cursor
  // and releases the pooled query even if a row fails to convert.
  private List<TestSampleModel> __queryList(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TestSampleModel> _result = new ArrayList<TestSampleModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fills the three placeholders from _from to _from + 2 with searchName, matching the "? is null
  // or ? = '' or name like" triple; for example, _from 1 fills 1, 2 and 3. A null binds NULL, so
  // "? is null" is true and every row passes. An empty string passes through "? = ''", and any
  // other value matches names containing it.
  private void __bindSearchName(RoomSQLiteQuery _statement, int _from, String searchName) {
    for (int _argIndex = _from; _argIndex < _from + 3; _argIndex++) {
      if (searchName == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, searchName);
      }
    }
  }

  @Override
  public long insert(final TestSampleModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row.
      final long _result = __insertionAdapterOfTestSampleModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TestSampleModel loadOne(final long typeId) {
    // The first stored sample of the standard; null when it has none.
    final String _sql = "Select * from project_test_sample where project_test_type_id=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, typeId);
    final List<TestSampleModel> _list = __queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public int loadCount(final long typeId) {
    final String _sql = "Select count(*) from project_test_sample where project_test_type_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, typeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) always yields one row, so a standard with no samples returns 0 from the query
      // itself, and the 0 fallback only covers an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> loadTypeIdList(final long testId, final String searchName) {
    // The standards of the project that own a sample whose name matches (the sample search of
    // SearchRecordActivity).
    final String _sql = "Select distinct project_test_type_id from project_test_sample where (? is null or ? = '' or name like '%' || ? || '%') and project_test_id=?";
    // Parameters 1 to 3 carry searchName and 4 the project id. distinct returns each standard id
    // once, however many of its samples match, in no set order since there is no ORDER BY.
    // Example: samples "S1" and "S12" under standard 7 with search "S1" give [7].
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    __bindSearchName(_statement, 1, searchName);
    _statement.bindLong(4, testId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.isNull(0) ? null : _cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TestSampleModel> loadList(final long typeId, final String searchName) {
    // The same name filter as loadTypeIdList, scoped to one standard; a null or empty searchName
    // returns all its samples. Example: "12" matches "S12" and "120".
    final String _sql = "Select * from project_test_sample where (? is null or ? = '' or name like '%' || ? || '%') and project_test_type_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    __bindSearchName(_statement, 1, searchName);
    _statement.bindLong(4, typeId);
    return __queryList(_statement);
  }

  @Override
  public List<TestSampleModel> loadList(final long typeId) {
    final String _sql = "Select * from project_test_sample where project_test_type_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, typeId);
    return __queryList(_statement);
  }

  // Removes every sample of one standard. The statement is released after endTransaction in
  // finally, so it returns to the pool even when execution throws.
  @Override
  public void deleteByTypeId(final long typeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTypeId.acquire();
    _stmt.bindLong(1, typeId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTypeId.release(_stmt);
    }
  }

  // Same pattern as deleteByTypeId, keyed by the sample's own id.
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Builds one placeholder per id: ids [2, 9] give "in(?,?)" with 2 and 9 bound in order. The
  // statement is compiled per call because its size varies. Null ids bind NULL and match nothing,
  // and an empty list deletes nothing.
  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from project_test_sample where id in(");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TestSampleModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception from handle skips setTransactionSuccessful, so the change rolls back and the
      // exception reaches the caller. A model whose id matches no row changes nothing, and the
      // changed-row count is dropped.
      __updateAdapterOfTestSampleModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
