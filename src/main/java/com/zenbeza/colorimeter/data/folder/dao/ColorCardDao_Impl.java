/*
 * Stores color-card rows in the `color_card` table through Room, and changes the `number` and
 * `update_time` columns of `color_folder`. The constructor builds two insertion adapters that
 * differ only in conflict policy, an update adapter matched on `card_id`, and four shared
 * statements that are compiled once and reused. Every write runs between `beginTransaction` and
 * `endTransaction` on the shared `RoomDatabase`, so a failure rolls back. Reads bind arguments to
 * a pooled query and map each cursor row, column by column, into a `ColorCardModel`. Several
 * methods hand their work to `ColorCardDao.DefaultImpls` inside a transaction, so everything those
 * calls do commits or rolls back together.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenbeza.colorimeter.data.folder.model.ColorCardModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ColorCardDao_Impl implements ColorCardDao {
  // Database that every adapter and statement compiles against, and whose transaction each method
  // opens and closes.
  private final RoomDatabase __db;

  // Insert adapter with REPLACE conflict handling, used only by `insertCard`.
  private final EntityInsertionAdapter<ColorCardModel> __insertionAdapterOfColorCardModel;

  // Insert adapter with ABORT conflict handling, used only by `insertAll`; its binding is
  // identical to the REPLACE adapter's.
  private final EntityInsertionAdapter<ColorCardModel> __insertionAdapterOfColorCardModel_1;

  // Update adapter that rewrites every column of the row whose `card_id` matches the model's id.
  private final EntityDeletionOrUpdateAdapter<ColorCardModel> __updateAdapterOfColorCardModel;

  // Reused single-argument delete keyed on `card_id`; callers must pair `acquire` with `release`.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCard;

  // Reused single-argument delete that removes every card carrying the given `folder_id`.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFolderId;

  // Reused statement that adds a signed delta to a folder's `number` and stamps `update_time`.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFolder;

  // Reused statement that sets a folder's `number` to zero and stamps `update_time`.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFolderReset;

  // Builds all adapters and shared statements against the one database; their SQL is compiled
  // lazily by Room on first use.
  public ColorCardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfColorCardModel = new EntityInsertionAdapter<ColorCardModel>(__db) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict, REPLACE deletes the existing row and inserts this one instead
        // of throwing. The column list order fixes placeholder indices 1 to 21, which `bind` below
        // must follow exactly.
        return "INSERT OR REPLACE INTO `color_card` (`card_id`,`folder_id`,`color_name`,`data`,`spectrum_step`,`spectrum_start`,`spectrum_end`,`lab_l`,`lab_a`,`lab_b`,`img_url`,`remarks`,`color_hex`,`text_color`,`test_time`,`folder_name`,`favorites`,`device_type`,`device_sn`,`is_local`,`is_spectrum_data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ColorCardModel value) {
        // Placeholders are numbered from 1 in column-list order. A nullable reference getter is
        // bound as SQL NULL when null, because the `bindString` and `bindDouble` overloads take
        // non-null values.
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderId());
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
        // The spectrum step, start and end getters return primitives, so they are bound without a
        // null check.
        stmt.bindLong(5, value.getSpectrumStep());
        stmt.bindLong(6, value.getSpectrumStart());
        stmt.bindLong(7, value.getSpectrumEnd());
        // The Lab components are boxed `Double`s; checking for null first avoids an unboxing
        // NullPointerException and stores NULL instead.
        if (value.getL() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getL());
        }
        if (value.getA() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getA());
        }
        if (value.getB() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getB());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImgUrl());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRemarks());
        }
        if (value.getColorHex() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getColorHex());
        }
        // `text_color` is a primitive int and is always bound as a long.
        stmt.bindLong(14, value.getTextColor());
        if (value.getTestTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTestTime());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFolderName());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0; readers turn them back with
        // `!= 0`.
        final int _tmp = value.getFavorites() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getDeviceType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceType());
        }
        if (value.getDeviceSn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDeviceSn());
        }
        // The local-data and spectrum flags follow the same 1/0 encoding, in placeholders 20 and
        // 21.
        final int _tmp_1 = value.isLocalData() ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2 = value.isSpectrum() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
      }
    };
    this.__insertionAdapterOfColorCardModel_1 = new EntityInsertionAdapter<ColorCardModel>(__db) {
      @Override
      public String createQuery() {
        // With ABORT, a conflicting row makes the statement throw. Because `insertAll` then never
        // reaches `setTransactionSuccessful`, every row already inserted from the same list is
        // rolled back as well.
        return "INSERT OR ABORT INTO `color_card` (`card_id`,`folder_id`,`color_name`,`data`,`spectrum_step`,`spectrum_start`,`spectrum_end`,`lab_l`,`lab_a`,`lab_b`,`img_url`,`remarks`,`color_hex`,`text_color`,`test_time`,`folder_name`,`favorites`,`device_type`,`device_sn`,`is_local`,`is_spectrum_data`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // This binding matches the REPLACE adapter index for index. A column added or reordered must
      // be changed in all three binders and in all three readers.
      @Override
      public void bind(SupportSQLiteStatement stmt, ColorCardModel value) {
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderId());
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
        if (value.getL() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getL());
        }
        if (value.getA() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getA());
        }
        if (value.getB() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getB());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImgUrl());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRemarks());
        }
        if (value.getColorHex() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getColorHex());
        }
        stmt.bindLong(14, value.getTextColor());
        if (value.getTestTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTestTime());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFolderName());
        }
        final int _tmp = value.getFavorites() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getDeviceType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceType());
        }
        if (value.getDeviceSn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDeviceSn());
        }
        final int _tmp_1 = value.isLocalData() ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2 = value.isSpectrum() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
      }
    };
    this.__updateAdapterOfColorCardModel = new EntityDeletionOrUpdateAdapter<ColorCardModel>(__db) {
      @Override
      public String createQuery() {
        // The statement has 22 placeholders: 21 SET values, then the `card_id` used in WHERE. A
        // model whose id matches no row changes nothing. OR REPLACE resolves uniqueness conflicts
        // caused by the new values by deleting the rows that clash.
        return "UPDATE OR REPLACE `color_card` SET `card_id` = ?,`folder_id` = ?,`color_name` = ?,`data` = ?,`spectrum_step` = ?,`spectrum_start` = ?,`spectrum_end` = ?,`lab_l` = ?,`lab_a` = ?,`lab_b` = ?,`img_url` = ?,`remarks` = ?,`color_hex` = ?,`text_color` = ?,`test_time` = ?,`folder_name` = ?,`favorites` = ?,`device_type` = ?,`device_sn` = ?,`is_local` = ?,`is_spectrum_data` = ? WHERE `card_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ColorCardModel value) {
        // Placeholders 1 to 21 are bound exactly as in the insert adapters.
        if (value.getCardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardId());
        }
        if (value.getFolderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFolderId());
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
        if (value.getL() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getL());
        }
        if (value.getA() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getA());
        }
        if (value.getB() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getB());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImgUrl());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRemarks());
        }
        if (value.getColorHex() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getColorHex());
        }
        stmt.bindLong(14, value.getTextColor());
        if (value.getTestTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTestTime());
        }
        if (value.getFolderName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFolderName());
        }
        final int _tmp = value.getFavorites() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getDeviceType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceType());
        }
        if (value.getDeviceSn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getDeviceSn());
        }
        final int _tmp_1 = value.isLocalData() ? 1 : 0;
        stmt.bindLong(20, _tmp_1);
        final int _tmp_2 = value.isSpectrum() ? 1 : 0;
        stmt.bindLong(21, _tmp_2);
        // Placeholder 22 takes the same id as placeholder 1, so SET writes `card_id` back
        // unchanged. This adapter therefore cannot move a row to a new id. A null id gives
        // `card_id = NULL`, which matches no row.
        if (value.getCardId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCardId());
        }
      }
    };
    this.__preparedStmtOfDeleteCard = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder: the card id to remove.
        final String _query = "delete from color_card where card_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFolderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder: the folder id whose cards are all removed.
        final String _query = "delete from color_card where folder_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders, in order, are the delta, `update_time` and folder id. A negative delta
        // decrements; for example, number 5 with delta -2 becomes 3.
        final String _query = "update color_folder set number=number + ?,update_time = ? where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFolderReset = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are `update_time`, then the folder id; the count is reset to zero whatever
        // its current value.
        final String _query = "update color_folder set number = 0,update_time = ? where id=?";
        return _query;
      }
    };
  }

  // Inserts through the REPLACE adapter and returns the row id that `insertAndReturnId` reports
  // for the new row. `assertNotSuspendingTransaction` rejects this blocking call when it runs
  // inside a coroutine-based Room transaction.
  @Override
  public long insertCard(final ColorCardModel colorCard) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfColorCardModel.insertAndReturnId(colorCard);
      // The transaction must be marked successful before `endTransaction` runs in `finally`, or
      // the insert is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole list through the ABORT adapter in one transaction. An empty list inserts
  // nothing and commits an empty transaction.
  @Override
  public void insertAll(final List<ColorCardModel> colorCards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfColorCardModel_1.insert(colorCards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the `card_id`-keyed update in a transaction. The affected-row count returned by `handle`
  // is discarded, so callers cannot tell whether a row matched.
  @Override
  public void update(final ColorCardModel colorCard) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfColorCardModel.handle(colorCard);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Passes `this` to the interface's default body so that its calls back into this DAO join the
  // transaction opened here. Nested `beginTransaction` calls share the outer transaction, so
  // everything commits or rolls back as a unit.
  @Override
  public void deleteByFolderId(final String folderId) {
    __db.beginTransaction();
    try {
      ColorCardDao.DefaultImpls.deleteByFolderId(this, folderId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the interface's default insert in a transaction and returns whatever value that default
  // produces.
  @Override
  public long insert(final ColorCardModel colorCard) {
    __db.beginTransaction();
    try {
      long _result = ColorCardDao.DefaultImpls.insert(this, colorCard);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the default two-argument delete inside one transaction, so its steps succeed or fail
  // together.
  @Override
  public void delete(final String folderId, final String cardId) {
    __db.beginTransaction();
    try {
      ColorCardDao.DefaultImpls.delete(this, folderId, cardId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the default multi-card delete inside one transaction. Any exception skips
  // `setTransactionSuccessful` and rolls back all of its writes.
  @Override
  public void deleteMultiple(final List<String> cardIds, final String folderId) {
    __db.beginTransaction();
    try {
      ColorCardDao.DefaultImpls.deleteMultiple(this, cardIds, folderId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by card id using the shared statement. A null id binds NULL, and since `card_id =
  // NULL` is never true in SQL, nothing is deleted.
  @Override
  public void deleteCard(final String cardId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCard.acquire();
    int _argIndex = 1;
    if (cardId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cardId);
    }
    // Arguments are bound before the transaction starts. The statement is released only after
    // `endTransaction` in `finally`, so it returns to the shared slot even when execution throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCard.release(_stmt);
    }
  }

  // Removes every card in the folder in one statement. Folder counters are not touched here;
  // callers that keep `number` in step must update it separately.
  @Override
  public void deleteCardsByFolderId(final String folderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFolderId.acquire();
    int _argIndex = 1;
    if (folderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folderId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFolderId.release(_stmt);
    }
  }

  // Parameter order differs from SQL placeholder order: `number` goes to 1, `updateTime` to 2 and
  // `id` to 3. For example, `updateFolder("f1", 3, t)` adds 3 to folder f1's count and sets its
  // time to t.
  @Override
  public void updateFolder(final String id, final int number, final String updateTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFolder.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, number);
    _argIndex = 2;
    if (updateTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, updateTime);
    }
    _argIndex = 3;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFolder.release(_stmt);
    }
  }

  // Overload without a count: it resets the folder's `number` to 0. `updateTime` binds to
  // placeholder 1 and `id` to placeholder 2.
  @Override
  public void updateFolder(final String id, final String updateTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFolderReset.acquire();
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
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFolderReset.release(_stmt);
    }
  }

  // Returns the first row whose `card_id` matches, or null when none does. The pooled query is
  // acquired with room for exactly one argument.
  @Override
  public ColorCardModel loadById(final String cardId) {
    final String _sql = "Select * from color_card where card_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardId);
    }
    __db.assertNotSuspendingTransaction();
    // The `false` argument asks for the cursor as-is rather than a copy, and null means the query
    // has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query instead of once per row. The lookup
      // throws if a named column is missing from the result.
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "color_name");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
      final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
      final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
      final int _cursorIndexOfL = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_l");
      final int _cursorIndexOfA = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_a");
      final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_b");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_hex");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfIsSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "is_spectrum_data");
      final ColorCardModel _result;
      // Only the first row is read; if several rows share the id, the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpCardId;
        if (_cursor.isNull(_cursorIndexOfCardId)) {
          _tmpCardId = null;
        } else {
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        }
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        final String _tmpColorName;
        if (_cursor.isNull(_cursorIndexOfColorName)) {
          _tmpColorName = null;
        } else {
          _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final int _tmpSpectrumStep;
        // Integer columns are read straight into primitives with no null check, matching the
        // non-null model fields.
        _tmpSpectrumStep = _cursor.getInt(_cursorIndexOfSpectrumStep);
        final int _tmpSpectrumStart;
        _tmpSpectrumStart = _cursor.getInt(_cursorIndexOfSpectrumStart);
        final int _tmpSpectrumEnd;
        _tmpSpectrumEnd = _cursor.getInt(_cursorIndexOfSpectrumEnd);
        final Double _tmpL;
        if (_cursor.isNull(_cursorIndexOfL)) {
          _tmpL = null;
        } else {
          _tmpL = _cursor.getDouble(_cursorIndexOfL);
        }
        final Double _tmpA;
        if (_cursor.isNull(_cursorIndexOfA)) {
          _tmpA = null;
        } else {
          _tmpA = _cursor.getDouble(_cursorIndexOfA);
        }
        final Double _tmpB;
        if (_cursor.isNull(_cursorIndexOfB)) {
          _tmpB = null;
        } else {
          _tmpB = _cursor.getDouble(_cursorIndexOfB);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        final String _tmpColorHex;
        if (_cursor.isNull(_cursorIndexOfColorHex)) {
          _tmpColorHex = null;
        } else {
          _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        }
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final String _tmpTestTime;
        if (_cursor.isNull(_cursorIndexOfTestTime)) {
          _tmpTestTime = null;
        } else {
          _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        }
        final String _tmpFolderName;
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _tmpFolderName = null;
        } else {
          _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        final boolean _tmpFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorites);
        // Any nonzero stored value counts as true: 1 gives true and 0 gives false.
        _tmpFavorites = _tmp != 0;
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpDeviceSn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDeviceSn = null;
        } else {
          _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        final boolean _tmpIsLocalData;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocal);
        _tmpIsLocalData = _tmp_1 != 0;
        final boolean _tmpIsSpectrum;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpectrum);
        _tmpIsSpectrum = _tmp_2 != 0;
        // Arguments must follow the model constructor's order, which matches the column order used
        // by the insert and update binders.
        _result = new ColorCardModel(_tmpCardId,_tmpFolderId,_tmpColorName,_tmpData,_tmpSpectrumStep,_tmpSpectrumStart,_tmpSpectrumEnd,_tmpL,_tmpA,_tmpB,_tmpImgUrl,_tmpRemarks,_tmpColorHex,_tmpTextColor,_tmpTestTime,_tmpFolderName,_tmpFavorites,_tmpDeviceType,_tmpDeviceSn,_tmpIsLocalData,_tmpIsSpectrum);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool in `finally`, so both happen even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ColorCardModel> loadList(final String folderId) {
    // Selects every card in the folder, largest `test_time` first, using SQLite's comparison of
    // the stored values.
    final String _sql = "Select * from color_card where folder_id=? order by test_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "color_name");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
      final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
      final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
      final int _cursorIndexOfL = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_l");
      final int _cursorIndexOfA = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_a");
      final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_b");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_hex");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfIsSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "is_spectrum_data");
      // The list is sized from the row count. A folder with no cards yields an empty list, never
      // null.
      final List<ColorCardModel> _result = new ArrayList<ColorCardModel>(_cursor.getCount());
      // The cursor starts before the first row, so `moveToNext` visits each row exactly once, in
      // query order.
      while(_cursor.moveToNext()) {
        final ColorCardModel _item;
        final String _tmpCardId;
        if (_cursor.isNull(_cursorIndexOfCardId)) {
          _tmpCardId = null;
        } else {
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        }
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        final String _tmpColorName;
        if (_cursor.isNull(_cursorIndexOfColorName)) {
          _tmpColorName = null;
        } else {
          _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final int _tmpSpectrumStep;
        _tmpSpectrumStep = _cursor.getInt(_cursorIndexOfSpectrumStep);
        final int _tmpSpectrumStart;
        _tmpSpectrumStart = _cursor.getInt(_cursorIndexOfSpectrumStart);
        final int _tmpSpectrumEnd;
        _tmpSpectrumEnd = _cursor.getInt(_cursorIndexOfSpectrumEnd);
        final Double _tmpL;
        if (_cursor.isNull(_cursorIndexOfL)) {
          _tmpL = null;
        } else {
          _tmpL = _cursor.getDouble(_cursorIndexOfL);
        }
        final Double _tmpA;
        if (_cursor.isNull(_cursorIndexOfA)) {
          _tmpA = null;
        } else {
          _tmpA = _cursor.getDouble(_cursorIndexOfA);
        }
        final Double _tmpB;
        if (_cursor.isNull(_cursorIndexOfB)) {
          _tmpB = null;
        } else {
          _tmpB = _cursor.getDouble(_cursorIndexOfB);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        final String _tmpColorHex;
        if (_cursor.isNull(_cursorIndexOfColorHex)) {
          _tmpColorHex = null;
        } else {
          _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        }
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final String _tmpTestTime;
        if (_cursor.isNull(_cursorIndexOfTestTime)) {
          _tmpTestTime = null;
        } else {
          _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        }
        final String _tmpFolderName;
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _tmpFolderName = null;
        } else {
          _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        final boolean _tmpFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp != 0;
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpDeviceSn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDeviceSn = null;
        } else {
          _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        final boolean _tmpIsLocalData;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocal);
        _tmpIsLocalData = _tmp_1 != 0;
        final boolean _tmpIsSpectrum;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpectrum);
        _tmpIsSpectrum = _tmp_2 != 0;
        // Each row gets a new model instance built with the same column mapping as `loadById`.
        _item = new ColorCardModel(_tmpCardId,_tmpFolderId,_tmpColorName,_tmpData,_tmpSpectrumStep,_tmpSpectrumStart,_tmpSpectrumEnd,_tmpL,_tmpA,_tmpB,_tmpImgUrl,_tmpRemarks,_tmpColorHex,_tmpTextColor,_tmpTestTime,_tmpFolderName,_tmpFavorites,_tmpDeviceType,_tmpDeviceSn,_tmpIsLocalData,_tmpIsSpectrum);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ColorCardModel> loadSearchList(final String folderId, final String name) {
    // The `'%' || ? || '%'` pattern matches names that contain the argument anywhere; for example,
    // "red" matches "Dark red 2". Any `%` or `_` inside the argument also acts as a wildcard. A
    // null name makes the pattern NULL, which matches no row.
    final String _sql = "Select * from color_card where folder_id=? and color_name like '%' || ? || '%'  order by test_time DESC";
    // The pooled query is acquired with two argument slots: folder id at 1, name fragment at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "card_id");
      final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
      final int _cursorIndexOfColorName = CursorUtil.getColumnIndexOrThrow(_cursor, "color_name");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSpectrumStep = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_step");
      final int _cursorIndexOfSpectrumStart = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_start");
      final int _cursorIndexOfSpectrumEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "spectrum_end");
      final int _cursorIndexOfL = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_l");
      final int _cursorIndexOfA = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_a");
      final int _cursorIndexOfB = CursorUtil.getColumnIndexOrThrow(_cursor, "lab_b");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "color_hex");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "text_color");
      final int _cursorIndexOfTestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "test_time");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
      final int _cursorIndexOfFavorites = CursorUtil.getColumnIndexOrThrow(_cursor, "favorites");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfIsSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "is_spectrum_data");
      // Results follow the same descending `test_time` order as `loadList`; no match yields an
      // empty list.
      final List<ColorCardModel> _result = new ArrayList<ColorCardModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ColorCardModel _item;
        final String _tmpCardId;
        if (_cursor.isNull(_cursorIndexOfCardId)) {
          _tmpCardId = null;
        } else {
          _tmpCardId = _cursor.getString(_cursorIndexOfCardId);
        }
        final String _tmpFolderId;
        if (_cursor.isNull(_cursorIndexOfFolderId)) {
          _tmpFolderId = null;
        } else {
          _tmpFolderId = _cursor.getString(_cursorIndexOfFolderId);
        }
        final String _tmpColorName;
        if (_cursor.isNull(_cursorIndexOfColorName)) {
          _tmpColorName = null;
        } else {
          _tmpColorName = _cursor.getString(_cursorIndexOfColorName);
        }
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final int _tmpSpectrumStep;
        _tmpSpectrumStep = _cursor.getInt(_cursorIndexOfSpectrumStep);
        final int _tmpSpectrumStart;
        _tmpSpectrumStart = _cursor.getInt(_cursorIndexOfSpectrumStart);
        final int _tmpSpectrumEnd;
        _tmpSpectrumEnd = _cursor.getInt(_cursorIndexOfSpectrumEnd);
        final Double _tmpL;
        if (_cursor.isNull(_cursorIndexOfL)) {
          _tmpL = null;
        } else {
          _tmpL = _cursor.getDouble(_cursorIndexOfL);
        }
        final Double _tmpA;
        if (_cursor.isNull(_cursorIndexOfA)) {
          _tmpA = null;
        } else {
          _tmpA = _cursor.getDouble(_cursorIndexOfA);
        }
        final Double _tmpB;
        if (_cursor.isNull(_cursorIndexOfB)) {
          _tmpB = null;
        } else {
          _tmpB = _cursor.getDouble(_cursorIndexOfB);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        final String _tmpColorHex;
        if (_cursor.isNull(_cursorIndexOfColorHex)) {
          _tmpColorHex = null;
        } else {
          _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
        }
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final String _tmpTestTime;
        if (_cursor.isNull(_cursorIndexOfTestTime)) {
          _tmpTestTime = null;
        } else {
          _tmpTestTime = _cursor.getString(_cursorIndexOfTestTime);
        }
        final String _tmpFolderName;
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _tmpFolderName = null;
        } else {
          _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        final boolean _tmpFavorites;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorites);
        _tmpFavorites = _tmp != 0;
        final String _tmpDeviceType;
        if (_cursor.isNull(_cursorIndexOfDeviceType)) {
          _tmpDeviceType = null;
        } else {
          _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
        }
        final String _tmpDeviceSn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDeviceSn = null;
        } else {
          _tmpDeviceSn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        final boolean _tmpIsLocalData;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocal);
        _tmpIsLocalData = _tmp_1 != 0;
        final boolean _tmpIsSpectrum;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSpectrum);
        _tmpIsSpectrum = _tmp_2 != 0;
        _item = new ColorCardModel(_tmpCardId,_tmpFolderId,_tmpColorName,_tmpData,_tmpSpectrumStep,_tmpSpectrumStart,_tmpSpectrumEnd,_tmpL,_tmpA,_tmpB,_tmpImgUrl,_tmpRemarks,_tmpColorHex,_tmpTextColor,_tmpTestTime,_tmpFolderName,_tmpFavorites,_tmpDeviceType,_tmpDeviceSn,_tmpIsLocalData,_tmpIsSpectrum);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the SQL on each call because the IN list needs one placeholder per id. For example,
  // three ids produce `... card_id in(?,?,?)`, with the folder id at index 1 and the ids at
  // indices 2 to 4.
  @Override
  public void deleteCardsByIds(final List<String> cardIds, final String folderId) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from color_card where folder_id=");
    _stringBuilder.append("?");
    _stringBuilder.append(" and card_id in(");
    // `cardIds.size()` decides the placeholder count, so the list must not change between building
    // the SQL and binding.
    final int _inputSize = cardIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh each time rather than using a shared statement, since its
    // text depends on the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    if (folderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, folderId);
    }
    // Card ids start at index 2 because index 1 holds the folder id. A null entry binds NULL and
    // matches no row.
    _argIndex = 2;
    for (String _item : cardIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete runs in its own transaction and affects only cards that are both in the folder
    // and named in the list.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
