/*
 * Stores and reads card records in the project_mesh table through Room, mapping each
 * MeshCardModel's fifteen values to columns and back in one fixed order. The constructor builds
 * three reusable write helpers: an insert-or-replace adapter, an update adapter keyed on card_id,
 * and a shared single-id delete statement. The write methods run these inside a transaction that
 * commits only if no exception escapes. The read methods run a query and turn each cursor row into
 * a MeshCardModel through its fifteen-argument constructor, using the same column order the
 * binders use. insert runs the interface's default body inside one transaction instead of touching
 * a statement itself.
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

import com.zenbeza.colorimeter.data.test.model.MeshCardModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeshDao_Impl implements MeshDao {
  // Database every statement and query here runs against; the adapters and the shared delete
  // statement are all tied to it, and all transactions begin and end on it.
  private final RoomDatabase db;

  // Holds the INSERT OR REPLACE statement and its binder, so each insert only rebinds values. On a
  // uniqueness conflict SQLite drops the clashing row and writes this one instead of failing.
  private final EntityInsertionAdapter<MeshCardModel> __insertionAdapterOfMeshCardModel;

  // Update helper whose WHERE clause matches on card_id, so the row changed is chosen by the
  // model's own id.
  private final EntityDeletionOrUpdateAdapter<MeshCardModel> __updateAdapterOfMeshCardModel;

  // Single-id delete statement that is acquired and released on each call, so calls can reuse the
  // compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCard;

  public MeshDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMeshCardModel = new EntityInsertionAdapter<MeshCardModel>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind order: bind indexes 1 to 15 below must follow these
        // columns one for one, and the read methods pass the same fifteen values to the
        // constructor in the same order.
        return "INSERT OR REPLACE INTO `project_mesh` (`card_id`,`folder_ids`,`color_name`,`data`,`spectrum_step`,`spectrum_start`,`spectrum_end`,`img_url`,`remarks`,`color_hex`,`text_color`,`test_time`,`device_type`,`device_sn`,`is_spectrum_data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeshCardModel value) {
        // Each nullable string column goes through this null check, so a missing value is stored
        // as SQL NULL rather than handed to bindString.
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getFolderIds() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderIds());
        }
        if (value.getColorName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColorName());
        }
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
        // Spectrum step, start and end are primitive ints with no null case, so they are bound
        // directly as longs.
        stmt.bindLong(5, value.getSpectrumStep());
        stmt.bindLong(6, value.getSpectrumStart());
        stmt.bindLong(7, value.getSpectrumEnd());
        if (value.getImgUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgUrl());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemarks());
        }
        if (value.getColorHex() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorHex());
        }
        // textColor is likewise a primitive int and is always bound, so it has no null check.
        stmt.bindLong(11, value.getTextColor());
        if (value.getTestTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTestTime());
        }
        if (value.getDeviceType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeviceType());
        }
        if (value.getDeviceSn() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDeviceSn());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers turn it back
        // with != 0, so any non-zero value reads as true.
        final int _tmp = value.isSpectrum() ? 1 : 0;
        stmt.bindLong(15, _tmp);
      }
    };
    this.__updateAdapterOfMeshCardModel = new EntityDeletionOrUpdateAdapter<MeshCardModel>(__db) {
      @Override
      public String createQuery() {
        // Sixteen placeholders: fifteen SET values plus the card_id in the WHERE clause. OR
        // REPLACE means that if the new values clash with another row's unique constraint, that
        // other row is removed so the update can go through.
        return "UPDATE OR REPLACE `project_mesh` SET `card_id` = ?,`folder_ids` = ?,`color_name` = ?,`data` = ?,`spectrum_step` = ?,`spectrum_start` = ?,`spectrum_end` = ?,`img_url` = ?,`remarks` = ?,`color_hex` = ?,`text_color` = ?,`test_time` = ?,`device_type` = ?,`device_sn` = ?,`is_spectrum_data` = ? WHERE `card_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeshCardModel value) {
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getFolderIds() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderIds());
        }
        if (value.getColorName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColorName());
        }
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
        stmt.bindLong(5, value.getSpectrumStep());
        stmt.bindLong(6, value.getSpectrumStart());
        stmt.bindLong(7, value.getSpectrumEnd());
        if (value.getImgUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgUrl());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemarks());
        }
        if (value.getColorHex() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorHex());
        }
        stmt.bindLong(11, value.getTextColor());
        if (value.getTestTime() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTestTime());
        }
        if (value.getDeviceType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeviceType());
        }
        if (value.getDeviceSn() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDeviceSn());
        }
        final int _tmp = value.isSpectrum() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // Index 16 fills the WHERE clause with the same card_id written at index 1. The update
        // therefore always looks up and rewrites the row under the model's current id, and cannot
        // move a card to a new id.
        if (value.getCardId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCardId());
        }
      }
    };
    this.__preparedStmtOfDeleteCard = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null id bound here gives card_id=NULL, which SQL never treats as true, so no row is
        // deleted.
        final String _query = "delete from project_mesh where card_id=?";
        return _query;
      }
    };
  }

  // Returns the value from insertAndReturnId, which is the new row's rowid, or -1 if SQLite
  // reports that the insert failed.
  @Override
  public long insertCard(MeshCardModel mesh) {
    // Rejects calls made while a suspending Room transaction is active, because this blocking
    // method opens its own transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally block rolls the write back; otherwise it commits.
      long _result = __insertionAdapterOfMeshCardModel.insertAndReturnId(mesh);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  // The count that handle returns is dropped, so a model whose card_id matches no row changes
  // nothing and raises no error.
  @Override
  public void update(MeshCardModel mesh) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Runs the update statement with this model's values; it is inside the transaction so that a
      // failure leaves the row as it was.
      __updateAdapterOfMeshCardModel.handle(mesh);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Unlike the other methods, this one skips assertNotSuspendingTransaction. It wraps the
  // interface's default insert in one transaction, so every DAO call that body makes commits or
  // rolls back together.
  @Override
  public long insert(MeshCardModel card) {
    long _result;
    db.beginTransaction();
    try {
      // Passes this instance, so the default body reaches the database through this class's own
      // methods; its return value becomes the result.
      _result = MeshDao.DefaultImpls.insert(MeshDao_Impl.this, card);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return _result;
  }

  // Deletes the row for one id by binding it into the shared statement. Binding happens before the
  // transaction starts; only the execution runs inside it.
  @Override
  public void deleteCard(String cardId) {
    db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement. It must be returned through release, which happens
    // in the finally block below.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCard.acquire();
    if (cardId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, cardId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Release comes after endTransaction and sits in finally, so the shared statement is
      // returned even when the delete throws.
      __preparedStmtOfDeleteCard.release(_stmt);
    }
  }

  // Returns the row whose card_id sorts last, or null if the table is empty. If ids are stored as
  // text they compare character by character: with "10" and "9" stored, DESC puts "9" first, so
  // the "9" row is returned.
  @Override
  public MeshCardModel loadOne() {
    final String _sql = "Select * from project_mesh order by card_id DESC  limit 1";
    // The second argument is the number of bind arguments, zero here. The pooled query object goes
    // back to the pool through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal, so the cursor must be closed in finally.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up by name once before any row is read; getColumnIndexOrThrow
      // fails at once if a column is missing from the result.
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfFolderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_ids");
      final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "color_name");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
      final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
      final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_hex");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "is_spectrum_data");
      final MeshCardModel _result;
      // Only the first row is read; the LIMIT 1 query returns at most one.
      if (_cursor.moveToFirst()) {
        final String _tmpCardId;
        _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        final String _tmpFolderIds;
        _tmpFolderIds = _cursor.getString(_cursorIndexOfFolderIds);
        final String _tmpColorName;
        _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final int _tmpSpectrumStep;
        _tmpSpectrumStep = _cursor.getInt(_cursorIndexOfSpectrumStep);
        final int _tmpSpectrumStart;
        _tmpSpectrumStart = _cursor.getInt(_cursorIndexOfSpectrumStart);
        final int _tmpSpectrumEnd;
        _tmpSpectrumEnd = _cursor.getInt(_cursorIndexOfSpectrumEnd);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpColorHex;
        _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        final String _tmpDeviceType;
        _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        final String _tmpDeviceSn;
        _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        final boolean _tmpSpectrum;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSpectrum);
        _tmpSpectrum = _tmp != 0;
        // The constructor takes the fifteen values in the same order the binders write them, so
        // adding or reordering a column means changing the SQL, the binders and these calls
        // together.
        _result = new MeshCardModel(_tmpCardId,_tmpFolderIds,_tmpColorName,_tmpData,_tmpSpectrumStep,_tmpSpectrumStart,_tmpSpectrumEnd,_tmpImgUrl,_tmpRemarks,_tmpColorHex,_tmpTextColor,_tmpTestTime,_tmpDeviceType,_tmpDeviceSn,_tmpSpectrum);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row with this card_id, or null if none matches. A null id binds NULL, which
  // never matches, so it always yields null.
  @Override
  public MeshCardModel loadById(String cardId) {
    final String _sql = "Select * from project_mesh where card_id=?";
    // One bind argument is reserved, and slot 1 is filled below; SQLite parameter indexes start at
    // 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfFolderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_ids");
      final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "color_name");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
      final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
      final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_hex");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "is_spectrum_data");
      final MeshCardModel _result;
      // If several rows shared this id, only the first row the cursor returns would be used.
      if (_cursor.moveToFirst()) {
        final String _tmpCardId;
        _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        final String _tmpFolderIds;
        _tmpFolderIds = _cursor.getString(_cursorIndexOfFolderIds);
        final String _tmpColorName;
        _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final int _tmpSpectrumStep;
        _tmpSpectrumStep = _cursor.getInt(_cursorIndexOfSpectrumStep);
        final int _tmpSpectrumStart;
        _tmpSpectrumStart = _cursor.getInt(_cursorIndexOfSpectrumStart);
        final int _tmpSpectrumEnd;
        _tmpSpectrumEnd = _cursor.getInt(_cursorIndexOfSpectrumEnd);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpColorHex;
        _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        final String _tmpDeviceType;
        _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        final String _tmpDeviceSn;
        _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        final boolean _tmpSpectrum;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSpectrum);
        _tmpSpectrum = _tmp != 0;
        _result = new MeshCardModel(_tmpCardId,_tmpFolderIds,_tmpColorName,_tmpData,_tmpSpectrumStep,_tmpSpectrumStart,_tmpSpectrumEnd,_tmpImgUrl,_tmpRemarks,_tmpColorHex,_tmpTextColor,_tmpTestTime,_tmpDeviceType,_tmpDeviceSn,_tmpSpectrum);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row in descending card_id order, using the same ordering as loadOne. An empty
  // table gives an empty list, never null.
  @Override
  public List<MeshCardModel> loadList() {
    final String _sql = "Select * from project_mesh order by card_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfFolderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_ids");
      final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "color_name");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
      final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
      final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_hex");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "is_spectrum_data");
      // The list is sized up front from the row count to avoid regrowth while filling it.
      final List<MeshCardModel> _result = new ArrayList<MeshCardModel>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and stops after
      // the last.
      while(_cursor.moveToNext()) {
        final MeshCardModel _item;
        final String _tmpCardId;
        _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        final String _tmpFolderIds;
        _tmpFolderIds = _cursor.getString(_cursorIndexOfFolderIds);
        final String _tmpColorName;
        _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final int _tmpSpectrumStep;
        _tmpSpectrumStep = _cursor.getInt(_cursorIndexOfSpectrumStep);
        final int _tmpSpectrumStart;
        _tmpSpectrumStart = _cursor.getInt(_cursorIndexOfSpectrumStart);
        final int _tmpSpectrumEnd;
        _tmpSpectrumEnd = _cursor.getInt(_cursorIndexOfSpectrumEnd);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        final String _tmpRemarks;
        _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpColorHex;
        _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final String _tmpTestTime;
        _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        final String _tmpDeviceType;
        _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        final String _tmpDeviceSn;
        _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        final boolean _tmpSpectrum;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSpectrum);
        _tmpSpectrum = _tmp != 0;
        _item = new MeshCardModel(_tmpCardId,_tmpFolderIds,_tmpColorName,_tmpData,_tmpSpectrumStep,_tmpSpectrumStart,_tmpSpectrumEnd,_tmpImgUrl,_tmpRemarks,_tmpColorHex,_tmpTextColor,_tmpTestTime,_tmpDeviceType,_tmpDeviceSn,_tmpSpectrum);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // cardIds must not be null, since size() is called on it. The SQL is built per call because the
  // placeholder count depends on the list size; for example, three ids give "in(?,?,?)" with the
  // ids bound to indexes 1 to 3.
  @Override
  public void deleteCardsByIds(List<String> cardIds) {
    db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from project_mesh where card_id in(");
    final int _inputSize = cardIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh instead of shared, because its text changes with the list
    // size.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds the ids in list order; a null entry binds NULL, which matches no row, and a repeated
    // id simply matches the same row again.
    for (String _item : cardIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only the execution is inside the transaction, so all listed rows are removed together or
    // none are if it throws.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
