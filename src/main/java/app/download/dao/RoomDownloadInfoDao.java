/*
 * Stores and reads download records in the downloadInfo table of a Room database. Writes go
 * through three statement adapters, built once in the constructor and shared by all calls:
 * insert-or-replace, delete by id and update by id. Each write runs inside its own
 * beginTransaction, setTransactionSuccessful and endTransaction block, so a thrown exception ends
 * the transaction unmarked and rolls its changes back. The three reads map cursor rows to
 * DownloadItem the same way; observeAll and observeUnread run that mapping again whenever Room
 * reports the table changed, while loadAll runs it once per subscription. The Rx-returning methods
 * do nothing until subscribed, whereas deleteAll runs at once on the calling thread.
 */
package app.download.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import model.DownloadItem;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings("unchecked")
public final class RoomDownloadInfoDao implements DownloadInfoDao {
  /**
   * Database used for transactions and queries; the three adapters are bound to it as well, so all
   * work here goes to the same database.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insert and insertAll; its statement lets the database assign an id for an id of 0
   * and replaces any row whose key already exists.
   */
  private final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;

  /**
   * Used by delete and deleteAll; it binds only the id, so every other field of the passed item is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadItem> __deletionAdapterOfDownloadItem;

  /**
   * Writes every column of the row with the item's id. A missing row is left alone.
   */
  private final EntityDeletionOrUpdateAdapter<DownloadItem> __updateAdapterOfDownloadItem;

  /**
   * Each adapter supplies its SQL through createQuery and fills the placeholders through bind,
   * which Room calls once per item when a batch is handled.
   */
  public RoomDownloadInfoDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new item built with id 0 gets its key from
        // the database, while a nonzero id such as 5 is stored as 5 and, through OR REPLACE,
        // replaces any existing row with that key instead of failing.
        return "INSERT OR REPLACE INTO `downloadInfo` (`id`,`file_name`,`file_download_url`,`file_cover_url`,`file_local_path`,`file_download_time`,`file_read`,`file_local_img_paths`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        // Placeholder numbers follow the column list in createQuery: 1 is the id fed to nullif,
        // and 2 to 9 are the remaining columns in order, so a change to that list means
        // renumbering every bind here.
        stmt.bindLong(1, value.getId());
        // Each string field is checked so that a null is written with bindNull instead of being
        // passed to bindString.
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getFileDownloadUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileDownloadUrl());
        }
        if (value.getFileCoverUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileCoverUrl());
        }
        if (value.getFileLocalPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileLocalPath());
        }
        // Time and read flag are bound as integers with no null branch; observeUnread selects the
        // rows whose read flag is 0.
        stmt.bindLong(6, value.getFileDownloadTime());
        stmt.bindLong(7, value.getFileRead());
        if (value.getFileLocalImgPaths() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileLocalImgPaths());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtra());
        }
      }
    };
    this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so an item whose id has no row deletes nothing and raises no error.
        return "DELETE FROM `downloadInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw; the id is bound to the ninth placeholder, in
        // the WHERE clause, so the id column itself is never rewritten.
        return "UPDATE OR ABORT `downloadInfo` SET `file_name` = ?,`file_download_url` = ?,`file_cover_url` = ?,`file_local_path` = ?,`file_download_time` = ?,`file_read` = ?,`file_local_img_paths` = ?,`extra` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
        // The values follow the placeholders of createQuery; a null string is bound as SQL NULL.
        SimpleSQLiteQuery.bind(stmt, new Object[]{value.getFileName(), value.getFileDownloadUrl(),
            value.getFileCoverUrl(), value.getFileLocalPath(), value.getFileDownloadTime(), value.getFileRead(),
            value.getFileLocalImgPaths(), value.getExtra(), value.getId()});
      }
    };
  }

  /**
   * Updates the rows in one transaction and emits how many were changed.
   */
  @Override
  public Single<Integer> update(final List<DownloadItem> downloadItems) {
    // Nothing runs until subscription, and each subscription runs the whole update again on the
    // subscribing thread.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the UPDATE once per item and adds up the changed-row counts, so
          // three items where one id has no row give 2. If any statement throws,
          // setTransactionSuccessful is skipped and endTransaction rolls back the items already
          // updated.
          int _total = __updateAdapterOfDownloadItem.handleMultiple(downloadItems);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<Long>> insertAll(final List<DownloadItem> downloadItems) {
    // Deferred like update; the whole list is inserted in one transaction, so either every item is
    // stored or none is.
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // One rowid per item comes back, in list order; an empty list inserts nothing and emits
          // an empty list.
          List<Long> _result = __insertionAdapterOfDownloadItem.insertAndReturnIdsList(downloadItems);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Observable<List<DownloadItem>> observeAll() {
    // Newest ids first: rows with ids 3, 7 and 5 come out as 7, 5, 3.
    final String _sql = "SELECT * FROM DownloadInfo ORDER BY id DESC";
    // The pooled query takes no arguments and is held for the life of the returned stream, so
    // every run of the callable reuses it until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room runs the callable on subscription and again each time the DownloadInfo table is written
    // through this database, emitting a fresh list each time; the false argument means the read is
    // not wrapped in a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"DownloadInfo"}, new Callable<List<DownloadItem>>() {
      @Override
      public List<DownloadItem> call() throws Exception {
        // Each run opens a new cursor, and the finally block closes it even when mapping a row
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the mapping does not depend on
          // the column order of SELECT *; a missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFileDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
          final int _cursorIndexOfFileCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfFileDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
          final int _cursorIndexOfFileRead = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
          final int _cursorIndexOfFileLocalImgPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_img_paths");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DownloadItem _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFileName;
            // A stored NULL in a text column becomes a null field, matching the null binding on
            // insert.
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpFileDownloadUrl;
            if (_cursor.isNull(_cursorIndexOfFileDownloadUrl)) {
              _tmpFileDownloadUrl = null;
            } else {
              _tmpFileDownloadUrl = _cursor.getString(_cursorIndexOfFileDownloadUrl);
            }
            final String _tmpFileCoverUrl;
            if (_cursor.isNull(_cursorIndexOfFileCoverUrl)) {
              _tmpFileCoverUrl = null;
            } else {
              _tmpFileCoverUrl = _cursor.getString(_cursorIndexOfFileCoverUrl);
            }
            final String _tmpFileLocalPath;
            if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
              _tmpFileLocalPath = null;
            } else {
              _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            }
            final long _tmpFileDownloadTime;
            _tmpFileDownloadTime = _cursor.getLong(_cursorIndexOfFileDownloadTime);
            final int _tmpFileRead;
            _tmpFileRead = _cursor.getInt(_cursorIndexOfFileRead);
            final String _tmpFileLocalImgPaths;
            if (_cursor.isNull(_cursorIndexOfFileLocalImgPaths)) {
              _tmpFileLocalImgPaths = null;
            } else {
              _tmpFileLocalImgPaths = _cursor.getString(_cursorIndexOfFileLocalImgPaths);
            }
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            // Argument order must match the column order of the insert binding; the same mapping
            // is repeated in all three readers, so a new column has to be added to each of them.
            _item = new DownloadItem(_tmpId,_tmpFileName,_tmpFileDownloadUrl,_tmpFileCoverUrl,_tmpFileLocalPath,_tmpFileDownloadTime,_tmpFileRead,_tmpFileLocalImgPaths,_tmpExtra);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Hands the pooled query back to Room only once the callable is garbage collected, not after
      // each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Long> insert(final DownloadItem downloadItem) {
    // Same transaction pattern as insertAll for one item; the emitted value is the rowid of the
    // inserted or replacing row.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfDownloadItem.insertAndReturnId(downloadItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<DownloadItem>> loadAll() {
    final String _sql = "SELECT * FROM DownloadInfo ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the query once per subscription with no change tracking; an empty table emits an empty
    // list.
    return RxRoom.createSingle(new Callable<List<DownloadItem>>() {
      @Override
      public List<DownloadItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFileDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
          final int _cursorIndexOfFileCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfFileDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
          final int _cursorIndexOfFileRead = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
          final int _cursorIndexOfFileLocalImgPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_img_paths");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DownloadItem _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpFileDownloadUrl;
            if (_cursor.isNull(_cursorIndexOfFileDownloadUrl)) {
              _tmpFileDownloadUrl = null;
            } else {
              _tmpFileDownloadUrl = _cursor.getString(_cursorIndexOfFileDownloadUrl);
            }
            final String _tmpFileCoverUrl;
            if (_cursor.isNull(_cursorIndexOfFileCoverUrl)) {
              _tmpFileCoverUrl = null;
            } else {
              _tmpFileCoverUrl = _cursor.getString(_cursorIndexOfFileCoverUrl);
            }
            final String _tmpFileLocalPath;
            if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
              _tmpFileLocalPath = null;
            } else {
              _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            }
            final long _tmpFileDownloadTime;
            _tmpFileDownloadTime = _cursor.getLong(_cursorIndexOfFileDownloadTime);
            final int _tmpFileRead;
            _tmpFileRead = _cursor.getInt(_cursorIndexOfFileRead);
            final String _tmpFileLocalImgPaths;
            if (_cursor.isNull(_cursorIndexOfFileLocalImgPaths)) {
              _tmpFileLocalImgPaths = null;
            } else {
              _tmpFileLocalImgPaths = _cursor.getString(_cursorIndexOfFileLocalImgPaths);
            }
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            _item = new DownloadItem(_tmpId,_tmpFileName,_tmpFileDownloadUrl,_tmpFileCoverUrl,_tmpFileLocalPath,_tmpFileDownloadTime,_tmpFileRead,_tmpFileLocalImgPaths,_tmpExtra);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<Unit> delete(final DownloadItem downloadItem) {
    return Single.fromCallable(new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded; the Single emits Unit whether or not a row
          // matched.
          __deletionAdapterOfDownloadItem.handle(downloadItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteAll(List<DownloadItem> downloadItem) {
    // Runs at once and blocks the caller; Room's check here throws if the call is made from inside
    // a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each item by id in one transaction; a failure part way rolls back the deletes
      // already made, and items without a row are passed over without error.
      __deletionAdapterOfDownloadItem.handleMultiple(downloadItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<DownloadItem>> observeUnread() {
    // No ORDER BY, so rows come in whatever order SQLite returns them, unlike the two reads sorted
    // by descending id.
    final String _sql = "SELECT * FROM DownloadInfo WHERE file_read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-queries whenever DownloadInfo changes, like observeAll, so a row whose read flag is set
    // to a nonzero value drops out of the next emitted list.
    return RxRoom.createFlowable(__db, false, new String[]{"DownloadInfo"}, new Callable<List<DownloadItem>>() {
      @Override
      public List<DownloadItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfFileDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_url");
          final int _cursorIndexOfFileCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cover_url");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfFileDownloadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "file_download_time");
          final int _cursorIndexOfFileRead = CursorUtil.getColumnIndexOrThrow(_cursor, "file_read");
          final int _cursorIndexOfFileLocalImgPaths = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_img_paths");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final List<DownloadItem> _result = new ArrayList<DownloadItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DownloadItem _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpFileDownloadUrl;
            if (_cursor.isNull(_cursorIndexOfFileDownloadUrl)) {
              _tmpFileDownloadUrl = null;
            } else {
              _tmpFileDownloadUrl = _cursor.getString(_cursorIndexOfFileDownloadUrl);
            }
            final String _tmpFileCoverUrl;
            if (_cursor.isNull(_cursorIndexOfFileCoverUrl)) {
              _tmpFileCoverUrl = null;
            } else {
              _tmpFileCoverUrl = _cursor.getString(_cursorIndexOfFileCoverUrl);
            }
            final String _tmpFileLocalPath;
            if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
              _tmpFileLocalPath = null;
            } else {
              _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            }
            final long _tmpFileDownloadTime;
            _tmpFileDownloadTime = _cursor.getLong(_cursorIndexOfFileDownloadTime);
            final int _tmpFileRead;
            _tmpFileRead = _cursor.getInt(_cursorIndexOfFileRead);
            final String _tmpFileLocalImgPaths;
            if (_cursor.isNull(_cursorIndexOfFileLocalImgPaths)) {
              _tmpFileLocalImgPaths = null;
            } else {
              _tmpFileLocalImgPaths = _cursor.getString(_cursorIndexOfFileLocalImgPaths);
            }
            final String _tmpExtra;
            if (_cursor.isNull(_cursorIndexOfExtra)) {
              _tmpExtra = null;
            } else {
              _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            }
            _item = new DownloadItem(_tmpId,_tmpFileName,_tmpFileDownloadUrl,_tmpFileCoverUrl,_tmpFileLocalPath,_tmpFileDownloadTime,_tmpFileRead,_tmpFileLocalImgPaths,_tmpExtra);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
