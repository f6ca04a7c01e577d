/*
 * Implements the Room database over two tables, shortcut and iconCache. createOpenHelper wraps a
 * schema delegate in a RoomOpenHelper and passes it to the configured SQLite open helper factory.
 * The delegate creates, drops and validates both tables and forwards create, open and
 * destructive-migration events to any registered callbacks. createInvalidationTracker watches the
 * same two tables, and clearAllTables empties them together. getDao builds a single DAO per
 * database instance on first use and returns it afterwards.
 */
package codes.mana.celeste.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import codes.mana.celeste.ShortcutDao;
import codes.mana.celeste.ShortcutDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class Datastore_Impl extends Datastore {
  /**
   * Volatile so the unlocked read in getDao sees a fully constructed DAO once another thread has
   * assigned it.
   */
  public volatile ShortcutDao _shortcutDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The identity hash that createAllTables writes into
    // room_master_table matches the first hash passed after the delegate, which Room compares when
    // the database is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key lets the same componentName appear once per serial value, but never
        // twice under one serial.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shortcut` (`version` INTEGER NOT NULL, `serial` INTEGER NOT NULL, `componentName` TEXT NOT NULL, `label` TEXT, `type` INTEGER NOT NULL, `firstInstallTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `usageFrequency` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`serial`, `componentName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `iconCache` (`componentName` TEXT NOT NULL, `bitmap` BLOB, PRIMARY KEY(`componentName`))");
        // room_master_table keeps one row, with the fixed id 42, that holds the schema identity
        // hash. INSERT OR REPLACE overwrites it rather than adding a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '37a66d7decca10a720060c010508499c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped before the callbacks are told about the destructive migration,
        // so callbacks see the emptied schema.
        _db.execSQL("DROP TABLE IF EXISTS `shortcut`");
        _db.execSQL("DROP TABLE IF EXISTS `iconCache`");
        // mCallbacks is null when no callbacks were registered. Otherwise each callback runs in
        // list order.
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
        // The database reference is stored and the invalidation tracker initialised before any
        // callback runs, so callbacks can already query through Room.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The fourth Column argument is the position in the primary key, with 0 meaning not part
        // of it. Here serial is 1 and componentName is 2, matching PRIMARY KEY(serial,
        // componentName). The boolean is NOT NULL, so label, versionName and usageFrequency may
        // hold null.
        final HashMap<String, TableInfo.Column> _columnsShortcut = new HashMap<String, TableInfo.Column>(11);
        _columnsShortcut.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsShortcut.put("serial", new TableInfo.Column("serial", "INTEGER", true, 1, null, 1));
        _columnsShortcut.put("componentName", new TableInfo.Column("componentName", "TEXT", true, 2, null, 1));
        _columnsShortcut.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, 1));
        _columnsShortcut.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsShortcut.put("firstInstallTime", new TableInfo.Column("firstInstallTime", "INTEGER", true, 0, null, 1));
        _columnsShortcut.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0, null, 1));
        _columnsShortcut.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0, null, 1));
        _columnsShortcut.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, 1));
        _columnsShortcut.put("usageFrequency", new TableInfo.Column("usageFrequency", "TEXT", false, 0, null, 1));
        _columnsShortcut.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShortcut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShortcut = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShortcut = new TableInfo("shortcut", _columnsShortcut, _foreignKeysShortcut, _indicesShortcut);
        // TableInfo.read reports the schema actually on disk. Any difference in columns, types,
        // nullability, key order, foreign keys or indices makes equals fail, and the database is
        // rejected with both descriptions.
        final TableInfo _existingShortcut = TableInfo.read(_db, "shortcut");
        if (! _infoShortcut.equals(_existingShortcut)) {
          return new RoomOpenHelper.ValidationResult(false, "shortcut(codes.mana.celeste.database.ShortcutEntity).\n"
                  + " Expected:\n" + _infoShortcut + "\n"
                  + " Found:\n" + _existingShortcut);
        }
        // componentName alone is the primary key (position 1), and bitmap is a nullable BLOB.
        final HashMap<String, TableInfo.Column> _columnsIconCache = new HashMap<String, TableInfo.Column>(2);
        _columnsIconCache.put("componentName", new TableInfo.Column("componentName", "TEXT", true, 1, null, 1));
        _columnsIconCache.put("bitmap", new TableInfo.Column("bitmap", "BLOB", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIconCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIconCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIconCache = new TableInfo("iconCache", _columnsIconCache, _foreignKeysIconCache, _indicesIconCache);
        final TableInfo _existingIconCache = TableInfo.read(_db, "iconCache");
        if (! _infoIconCache.equals(_existingIconCache)) {
          return new RoomOpenHelper.ValidationResult(false, "iconCache(codes.mana.celeste.database.IconEntity).\n"
                  + " Expected:\n" + _infoIconCache + "\n"
                  + " Found:\n" + _existingIconCache);
        }
        // Reached only when both tables match their expected definitions exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "37a66d7decca10a720060c010508499c", "8f20a70a19314e389810641bd2bc4ffb");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Only the context is required. A null name is passed through to the SQLite configuration
    // unchanged.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory taken from the configuration decides the concrete helper, and _openCallback
    // routes its create, upgrade and open events into the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps stay empty and only shortcut and iconCache
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "shortcut","iconCache");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread because it does blocking writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `shortcut`");
      _db.execSQL("DELETE FROM `iconCache`");
      super.setTransactionSuccessful();
    } finally {
      // The cleanup runs even when a DELETE throws. The WAL checkpoint moves pending pages into
      // the main file, and its cursor is closed at once. VACUUM then runs only if no enclosing
      // transaction is still open, since SQLite does not allow VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ShortcutDao getDao() {
    // Fast path without locking. The check inside the synchronized block stops two racing threads
    // from each creating a DAO.
    if (_shortcutDao != null) {
      return _shortcutDao;
    } else {
      synchronized(this) {
        if(_shortcutDao == null) {
          _shortcutDao = new ShortcutDao_Impl(this);
        }
        return _shortcutDao;
      }
    }
  }
}
