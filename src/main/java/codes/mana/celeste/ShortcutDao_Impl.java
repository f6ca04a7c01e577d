/*
 * Implements ShortcutDao on a Room database. insertAll writes the records in one transaction
 * through an insertion adapter, whose INSERT OR REPLACE statement binds the eleven fields of each
 * record in column order. getAll runs SELECT * and reads each row back into a LauncherItemRecord,
 * finding its columns by name. The component is stored as its flattened string and unflattened on
 * read, so the two methods round-trip it.
 */
package codes.mana.celeste;

import android.content.ComponentName;
import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ShortcutDao_Impl implements ShortcutDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LauncherItemRecord> __insertionAdapterOfLauncherItemRecord;

  public ShortcutDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter owns the statement text and the per-record binding; insert(records) calls bind
    // once for each record, with 1-based placeholder indices matching the column list below.
    this.__insertionAdapterOfLauncherItemRecord = new EntityInsertionAdapter<LauncherItemRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a clash on the primary key (serial and componentName in the schema the
        // tests declare) into an overwrite, so saving an item again updates its row instead of
        // failing.
        return "INSERT OR REPLACE INTO `shortcut` (`version`,`serial`,`componentName`,`label`,`type`,`firstInstallTime`,`lastUpdateTime`,`versionCode`,`versionName`,`usageFrequency`,`flags`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LauncherItemRecord value) {
        stmt.bindLong(1, value.Version);
        stmt.bindLong(2, value.Serial);
        // The component is stored as its flattened name
        stmt.bindString(3, value.ComponentName.flattenToString());
        // label, versionName and usageFrequency are the nullable columns, so a null field is
        // written as SQL NULL rather than passed to bindString.
        if (value.Label == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Label);
        }
        stmt.bindLong(5, value.Type);
        stmt.bindLong(6, value.FirstInstallTime);
        stmt.bindLong(7, value.LastUpdateTime);
        stmt.bindLong(8, value.VersionCode);
        if (value.VersionName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.VersionName);
        }
        if (value.UsageFrequency == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UsageFrequency);
        }
        stmt.bindLong(11, value.Flags);
      }
    };
  }

  @Override
  public void insertAll(final List<LauncherItemRecord> records) {
    // Refuses to run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole list: either every record is written or, if bind or insert
    // throws, endTransaction in the finally block rolls all of them back because
    // setTransactionSuccessful was not reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLauncherItemRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LauncherItemRecord> getAll() {
    final String _sql = "SELECT * FROM shortcut";
    // Acquired with zero arguments since the query has no placeholders; it goes back to the pool
    // through release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once, before the loop, so the code does not depend on the
      // column order of SELECT *; a missing column throws here.
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfComponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "componentName");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFirstInstallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstInstallTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfUsageFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "usageFrequency");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // Sized from the row count, so the list does not grow while the rows are read.
      final List<LauncherItemRecord> _result = new ArrayList<LauncherItemRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LauncherItemRecord _item = new LauncherItemRecord();
        _item.Version = _cursor.getInt(_cursorIndexOfVersion);
        _item.Serial = _cursor.getLong(_cursorIndexOfSerial);
        // Expands the short form, e.g. 'com.example.mail/.Main' becomes package com.example.mail
        // with class com.example.mail.Main, as the schema test checks.
        _item.ComponentName = ComponentName.unflattenFromString(_cursor.getString(_cursorIndexOfComponentName));
        // A NULL label comes back as null, mirroring the bindNull on write.
        _item.Label = _cursor.getString(_cursorIndexOfLabel);
        _item.Type = _cursor.getLong(_cursorIndexOfType);
        _item.FirstInstallTime = _cursor.getLong(_cursorIndexOfFirstInstallTime);
        _item.LastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.VersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        _item.VersionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.UsageFrequency = _cursor.getString(_cursorIndexOfUsageFrequency);
        _item.Flags = _cursor.getLong(_cursorIndexOfFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed even when reading a row throws, then the query object is returned to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
