/*
 * Room implementation of AppDataBase, declaring schema version 4 with the single downloadInfo
 * table. createOpenHelper wires a RoomOpenHelper delegate into the SQLite open helper. On a fresh
 * file the delegate creates the final table shape directly; after migrations it checks the actual
 * table against the expected columns. It also registers downloadInfo with the invalidation
 * tracker, clears the table in a transaction, and lazily creates one shared DAO.
 */
package mi.tiktokloader.db.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.download.dao.DownloadInfoDao;
import app.download.dao.RoomDownloadInfoDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile so the unlocked read in getDownloadInfoDao sees a DAO that was fully built and
   * published under the lock.
   */
  private volatile DownloadInfoDao _downloadInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 is the schema version; it must equal the target version of the last registered
    // migration, or Room finds no upgrade path from older files.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A new database gets the version-4 shape at once, including file_local_img_paths and
        // extra, so no migration runs for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloadInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_name` TEXT NOT NULL, `file_download_url` TEXT NOT NULL, `file_cover_url` TEXT NOT NULL, `file_local_path` TEXT NOT NULL, `file_download_time` INTEGER NOT NULL, `file_read` INTEGER NOT NULL, `file_local_img_paths` TEXT, `extra` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash, which Room compares on later opens to detect a
        // schema that does not match.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '642381e2314843fa47d21a6accefec36')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After dropping, each registered callback is told about the destructive migration with
        // the same database handle.
        _db.execSQL("DROP TABLE IF EXISTS `downloadInfo`");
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
        // The handle is stored before the invalidation tracker is set up and before the callbacks
        // run, so both can use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step executes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns match createAllTables: the arguments are name, type, not-null flag and
        // primary-key position (1 for id, 0 for the rest). The last two are nullable because the
        // migrations add them without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDownloadInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsDownloadInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDownloadInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
        _columnsDownloadInfo.put("file_download_url", new TableInfo.Column("file_download_url", "TEXT", true, 0, null, 1));
        _columnsDownloadInfo.put("file_cover_url", new TableInfo.Column("file_cover_url", "TEXT", true, 0, null, 1));
        _columnsDownloadInfo.put("file_local_path", new TableInfo.Column("file_local_path", "TEXT", true, 0, null, 1));
        _columnsDownloadInfo.put("file_download_time", new TableInfo.Column("file_download_time", "INTEGER", true, 0, null, 1));
        _columnsDownloadInfo.put("file_read", new TableInfo.Column("file_read", "INTEGER", true, 0, null, 1));
        _columnsDownloadInfo.put("file_local_img_paths", new TableInfo.Column("file_local_img_paths", "TEXT", false, 0, null, 1));
        _columnsDownloadInfo.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadInfo = new TableInfo("downloadInfo", _columnsDownloadInfo, _foreignKeysDownloadInfo, _indicesDownloadInfo);
        final TableInfo _existingDownloadInfo = TableInfo.read(_db, "downloadInfo");
        // Any difference, such as a migration that did not add a column, returns a failed result
        // with both descriptions, and the open fails instead of running on a wrong table.
        if (!_infoDownloadInfo.equals(_existingDownloadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "downloadInfo(mi.tiktokloader.db.entity.DownloadInfo).\n"
                  + " Expected:\n" + _infoDownloadInfo + "\n"
                  + " Found:\n" + _existingDownloadInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "642381e2314843fa47d21a6accefec36", "b5fff200bce17edfb0eab783810c53d1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    // The factory in the configuration builds the actual helper; the database file opens when it
    // is first requested.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to downloadInfo notify observers; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "downloadInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // setTransactionSuccessful is reached only if the delete succeeds; otherwise endTransaction
      // in finally rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `downloadInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public DownloadInfoDao getDownloadInfoDao() {
    // Fast path without locking; the check is repeated inside synchronized so that only one
    // RoomDownloadInfoDao is created.
    if (_downloadInfoDao != null) {
      return _downloadInfoDao;
    } else {
      synchronized(this) {
        if(_downloadInfoDao == null) {
          _downloadInfoDao = new RoomDownloadInfoDao(this);
        }
        return _downloadInfoDao;
      }
    }
  }
}
