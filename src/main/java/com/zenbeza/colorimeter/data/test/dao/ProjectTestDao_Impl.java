/*
 * Maps ProjectTestModel objects to and from project_test rows. Inserts and updates both fill the
 * eight column parameters through __bind, which stores dates as longs via DateConverter. Every
 * read goes through __queryList, which converts each cursor row with __entityCursorConverter and
 * then releases the query. Batch deletes build an IN list with one placeholder per id, and
 * deleteByIds wraps the interface's default deleteByIds in one outer transaction. Each write
 * commits only if no exception escapes before setTransactionSuccessful.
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
import com.zenbeza.colorimeter.data.test.model.ProjectTestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the project_test table. An empty instrument matches every project, as in
 * ColorFolderDao_Impl; lists come newest first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectTestDao_Impl implements ProjectTestDao {
  private final RoomDatabase __db;

  private final DateConverter __dateConverter = new DateConverter();

  private final EntityInsertionAdapter<ProjectTestModel> __insertionAdapterOfProjectTestModel;

  private final EntityDeletionOrUpdateAdapter<ProjectTestModel> __updateAdapterOfProjectTestModel;

  public ProjectTestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: a model whose id already exists replaces the old row instead of failing
    // with a constraint error.
    this.__insertionAdapterOfProjectTestModel = new EntityInsertionAdapter<ProjectTestModel>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, so SQLite assigns the next AUTOINCREMENT id.
        return "INSERT OR REPLACE INTO `project_test` (`id`,`name`,`company`,`remarks`,`operater`,`instrument`,`save_time`,`update_time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectTestModel value) {
        __bind(stmt, value);
      }
    };
    // Nine parameters: the eight columns from __bind, then the id again for the WHERE. A null id
    // binds NULL there, and id = NULL matches no row.
    this.__updateAdapterOfProjectTestModel = new EntityDeletionOrUpdateAdapter<ProjectTestModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `project_test` SET `id` = ?,`name` = ?,`company` = ?,`remarks` = ?,`operater` = ?,`instrument` = ?,`save_time` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectTestModel value) {
        __bind(stmt, value);
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getId());
        }
      }
    };
  }

  // Binds parameters 1 to 8 in the column order that both statements list. Name (2) and instrument
  // (6) use bindString with no null check, so they must be non-null. The other nullable fields
  // bind NULL when absent, and dates become the long from converterDate.
  private void __bind(SupportSQLiteStatement stmt, ProjectTestModel value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    stmt.bindString(2, value.getName());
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
    stmt.bindString(6, value.getInstrument());
    if (value.getSaveTime() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindLong(7, __dateConverter.converterDate(value.getSaveTime()));
    }
    if (value.getUpdateTime() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindLong(8, __dateConverter.converterDate(value.getUpdateTime()));
    }
  }

  // Looks columns up by name, throwing if one is missing, and repeats the lookups for every row.
  // Nullable id and time columns are tested with isNull so a NULL becomes a null field.
  private ProjectTestModel __entityCursorConverter(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
    final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
    final int _cursorIndexOfOperater = CursorUtil.getColumnIndexOrThrow(_cursor, "operater");
    final int _cursorIndexOfInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument");
    final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "save_time");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
    return new ProjectTestModel(
        _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId),
        _cursor.getString(_cursorIndexOfName),
        _cursor.getString(_cursorIndexOfCompany),
        _cursor.getString(_cursorIndexOfRemarks),
        _cursor.getString(_cursorIndexOfOperater),
        _cursor.getString(_cursorIndexOfInstrument),
        _cursor.isNull(_cursorIndexOfSaveTime) ? null : __dateConverter.revertDate(_cursor.getLong(_cursorIndexOfSaveTime)),
        _cursor.isNull(_cursorIndexOfUpdateTime) ? null : __dateConverter.revertDate(_cursor.getLong(_cursorIndexOfUpdateTime)));
  }

  // Returns every row as a model, or an empty list, never null. The finally block closes the
  // cursor and releases the pooled RoomSQLiteQuery even if a row fails to convert, so the
  // statement must not be reused.
  private List<ProjectTestModel> __queryList(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<ProjectTestModel> _result = new ArrayList<ProjectTestModel>(_cursor.getCount());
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
  public long insert(final ProjectTestModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfProjectTestModel.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // One transaction covers the whole list: if any insert throws, none of the list is kept. An
  // empty list writes nothing.
  @Override
  public void insertAll(final List<ProjectTestModel> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProjectTestModel.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ProjectTestModel dataModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The changed-row count from handle is dropped, so a model whose id matches no row silently
      // changes nothing.
      __updateAdapterOfProjectTestModel.handle(dataModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ProjectTestModel loadOne(final String instrument) {
    // The latest stored project; null when there is none.
    final String _sql = "Select * from project_test where ? = '' or instrument=? order by id DESC limit 1";
    // The same instrument fills both placeholders: the first makes the filter true for all rows
    // when it is '', and the second compares the column. Example: "A" returns the highest-id row
    // with instrument A. bindString needs a non-null instrument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, instrument);
    _statement.bindString(2, instrument);
    final List<ProjectTestModel> _list = __queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  // The first row whose id equals testId, or null when none does.
  @Override
  public ProjectTestModel loadById(final long testId) {
    final String _sql = "Select * from project_test where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, testId);
    final List<ProjectTestModel> _list = __queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<ProjectTestModel> loadList(final String instrument) {
    final String _sql = "Select * from project_test where ? = '' or instrument=? order by id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, instrument);
    _statement.bindString(2, instrument);
    return __queryList(_statement);
  }

  @Override
  public List<ProjectTestModel> loadSearchList(final String instrument, final String searchName) {
    // Parameter 1 is a substring match on name. SQLite's LIKE ignores ASCII case, an empty
    // searchName matches every name, and % or _ in it act as wildcards. Example: "ab" with
    // instrument "" finds "Lab 1" and "ABC" from every instrument.
    final String _sql = "Select * from project_test where name like '%' || ? || '%' and (? = '' or instrument=?) order by id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, searchName);
    _statement.bindString(2, instrument);
    _statement.bindString(3, instrument);
    return __queryList(_statement);
  }

  // Appends one placeholder per id to _prefix: ids [3, 5] give "... in(?,?)" with 3 and 5 bound in
  // order. The statement is compiled fresh on each call because its size varies. Null ids bind
  // NULL and match nothing, and an empty list deletes nothing.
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
  public void deleteProjectByIds(final List<Long> ids) {
    __deleteByIds("delete from project_test where id", ids);
  }

  // Takes project ids, matched against project_test_id, so it removes every standard of those
  // projects; deleteSampleByIds does the same for samples.
  @Override
  public void deleteTypeByIds(final List<Long> ids) {
    __deleteByIds("delete from project_test_type where project_test_id", ids);
  }

  @Override
  public void deleteSampleByIds(final List<Long> ids) {
    __deleteByIds("delete from project_test_sample where project_test_id", ids);
  }

  // Runs the interface's default deleteByIds with this DAO inside one outer transaction. Any
  // transaction this DAO opens meanwhile is nested, and on Android SQLite a nested one that ends
  // without success rolls back the outer one, so the removal lands whole or not at all.
  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.beginTransaction();
    try {
      ProjectTestDao.DefaultImpls.deleteByIds(this, ids);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
