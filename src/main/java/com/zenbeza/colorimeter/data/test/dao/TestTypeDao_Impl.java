/*
 * Maps TestTypeModel objects to and from project_test_type rows, each tied to a project through
 * project_test_id. Inserts and updates share __bind for the ten columns, and every model read goes
 * through __queryList and __entityCursorConverter. Batch deletes go through __deleteByIds, keyed
 * either by standard id or, for samples, by owning standard. deleteByIds runs the interface's
 * default deleteByIds inside one outer transaction, and each other write runs in its own
 * transaction.
 */
package com.zenbeza.colorimeter.data.test.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenbeza.colorimeter.data.DateConverter;
import com.zenbeza.colorimeter.data.test.model.TestTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the project_test_type table (the standards of a project). Rows come back in the
 * order they were stored.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TestTypeDao_Impl implements TestTypeDao {
  private final RoomDatabase __db;

  private final DateConverter __dateConverter = new DateConverter();

  private final EntityInsertionAdapter<TestTypeModel> __insertionAdapterOfTestTypeModel;

  private final EntityDeletionOrUpdateAdapter<TestTypeModel> __updateAdapterOfTestTypeModel;

  public TestTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: an existing id is overwritten rather than rejected.
    this.__insertionAdapterOfTestTypeModel = new EntityInsertionAdapter<TestTypeModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `project_test_type` (`id`,`project_test_id`,`name`,`data`,`spectrum_step`,`spectrum_start`,`spectrum_end`,`color`,`text_color`,`test_time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestTypeModel value) {
        __bind(stmt, value);
      }
    };
    // UPDATE OR REPLACE, unlike the sample DAO's OR ABORT: a conflicting row is removed rather
    // than the update failing. There are eleven parameters with the id last, for the WHERE; a null
    // id binds NULL and matches no row.
    this.__updateAdapterOfTestTypeModel = new EntityDeletionOrUpdateAdapter<TestTypeModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `project_test_type` SET `id` = ?,`project_test_id` = ?,`name` = ?,`data` = ?,`spectrum_step` = ?,`spectrum_start` = ?,`spectrum_end` = ?,`color` = ?,`text_color` = ?,`test_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TestTypeModel value) {
        __bind(stmt, value);
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
      }
    };
  }

  // Binds parameters 1 to 10 in the column order of both statements, with the project id second.
  // Name, data and color use bindString with no null check, so they must be non-null; test_time
  // binds NULL when absent.
  private void __bind(SupportSQLiteStatement stmt, TestTypeModel value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    stmt.bindLong(2, value.getTestId());
    stmt.bindString(3, value.getName());
    stmt.bindString(4, value.getData());
    stmt.bindLong(5, value.getSpectrumStep());
    stmt.bindLong(6, value.getSpectrumStart());
    stmt.bindLong(7, value.getSpectrumEnd());
    stmt.bindString(8, value.getColor());
    stmt.bindLong(9, value.getTextColor());
    if (value.getTestTime() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindLong(10, __dateConverter.converterDate(value.getTestTime()));
    }
  }

  // Looks columns up by name for every row. Only id and test_time are tested for NULL, so they
  // alone can come back as null fields.
  private TestTypeModel __entityCursorConverter(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTestId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_test_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
    final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
    final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
    final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
    final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
    return new TestTypeModel(
        _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId),
        _cursor.getLong(_cursorIndexOfTestId),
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
  // and releases the pooled query even if conversion throws.
  private List<TestTypeModel> __queryList(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TestTypeModel> _result = new ArrayList<TestTypeModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final TestTypeModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the written row.
      final long _result = __insertionAdapterOfTestTypeModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TestTypeModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTestTypeModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TestTypeModel loadOne(final long testId) {
    // The first stored standard of the project; null when it has none.
    final String _sql = "Select * from project_test_type where project_test_id=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, testId);
    final List<TestTypeModel> _list = __queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public int loadCount(final long testId) {
    final String _sql = "Select count(*) from project_test_type where project_test_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, testId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) always yields one row, so a project with no standards returns 0 from the query
      // itself.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches standards by id with one placeholder per id. IN is set membership, so ids [4, 4, 9]
  // give "in(?,?,?)" and at most two rows, in no set order. Null ids match nothing, and an empty
  // list returns an empty list.
  @Override
  public List<TestTypeModel> loadList(final List<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Select * from project_test_type where id in(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    return __queryList(_statement);
  }

  @Override
  public List<TestTypeModel> loadList(final long testId) {
    final String _sql = "Select * from project_test_type where project_test_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, testId);
    return __queryList(_statement);
  }

  @Override
  public List<TestTypeModel> loadList(final long testId, final String searchName) {
    // A null or empty searchName matches every standard of the project.
    final String _sql = "Select * from project_test_type where project_test_id=? and (? is null or ? = '' or name like '%' || ? || '%')";
    // Parameter 1 is the project id and 2 to 4 carry searchName, the reverse of the sample DAO's
    // order, so the loop starts at 2 and includes 4.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, testId);
    for (int _argIndex = 2; _argIndex <= 4; _argIndex++) {
      if (searchName == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, searchName);
      }
    }
    return __queryList(_statement);
  }

  // Appends one placeholder per id to _prefix: ids [3, 5] give "... in(?,?)". The statement is
  // compiled per call because its size varies. Null ids bind NULL and match nothing, and an empty
  // list deletes nothing.
  private void __deleteByIds(final String _prefix, final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(_prefix);
    _stringBuilder.append(" in(");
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
  public void deleteTypeByIds(final List<Long> ids) {
    __deleteByIds("delete from project_test_type where id", ids);
  }

  // Takes standard ids, matched against project_test_type_id, so it removes every sample of those
  // standards.
  @Override
  public void deleteSampleByIds(final List<Long> ids) {
    __deleteByIds("delete from project_test_sample where project_test_type_id", ids);
  }

  // Runs the interface's default deleteByIds with this DAO inside one outer transaction. Any
  // transaction this DAO opens meanwhile is nested, and on Android SQLite a nested one ending
  // without success rolls back the whole, so the removal lands whole or not at all.
  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.beginTransaction();
    try {
      TestTypeDao.DefaultImpls.deleteByIds(this, ids);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
