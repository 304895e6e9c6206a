/*
 * Checks the migration of a download database made at version 2. The test writes the old
 * downloadInfo table by hand with one row, then opens AppDataBase, which migrates the file. It
 * then uses the migrated file's DownloadInfoDao for the queries the app issues. The kept row must
 * keep its values and read null for the columns the old file lacks. AppDataBase is a singleton, so
 * it is cleared before each run and closed and cleared after.
 */
package mi.tiktokloader.db.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import app.download.dao.DownloadInfoDao;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import model.DownloadItem;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataBaseTest {
    @Before
    public void setUp() {
        // Another test's screens may have built the database in their own (earlier) data folder.
        AppDataBase.setInstance(null);
    }

    @After
    public void tearDown() {
        AppDataBase.getInstance().close();
        AppDataBase.setInstance(null);
    }

    @Test
    public void versionTwoFileIsMigratedToFourWithItsRowsAndServesEveryDaoCall() {
        // Same file name the database opens, so it finds this handmade table.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("download.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE downloadInfo (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, file_name TEXT NOT NULL, file_download_url TEXT NOT NULL,"
                + " file_cover_url TEXT NOT NULL, file_local_path TEXT NOT NULL, file_download_time INTEGER NOT NULL, file_read INTEGER NOT NULL)");
        old.execSQL("INSERT INTO downloadInfo VALUES (1, 'old', 'http://a/v.mp4', 'http://a/c.jpg', '/sdcard/v.mp4', 5, 1)");
        // Version 2 marks the file as the old schema, so opening it migrates this table instead of
        // creating a new one.
        old.setVersion(2);
        old.close();

        DownloadInfoDao dao = AppDataBase.getInstance().getDownloadInfoDao();
        // Queries run on the io scheduler while the test blocks for the result.
        List<DownloadItem> rows = dao.loadAll().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, rows.size());
        DownloadItem kept = rows.get(0);
        assertEquals("old", kept.getFileName());
        assertEquals("/sdcard/v.mp4", kept.getFileLocalPath());
        assertEquals(5, kept.getFileDownloadTime());
        // Columns absent from the version 2 table come back null.
        assertNull(kept.getFileLocalImgPaths());
        assertNull(kept.getExtra());

        // The calls the app makes: a download's insert, the badge's unread count, marking read, the list, deletes.
        DownloadItem item = new DownloadItem();
        item.setFileName("new");
        item.setExtra("{}");
        // The insert returns the new row id; 2 follows the kept row's id 1.
        item.setId(dao.insert(item).subscribeOn(Schedulers.io()).blockingGet());
        assertEquals(2, item.getId());
        // The new item's read flag is left at its default, while the old row was stored with 1, so
        // one row is unread.
        assertEquals(1, dao.observeUnread().blockingFirst().size());
        item.setFileRead(1);
        // update reports the number of rows changed.
        assertEquals(1, (int) dao.update(Collections.singletonList(item)).subscribeOn(Schedulers.io()).blockingGet());
        assertEquals(0, dao.observeUnread().blockingFirst().size());
        rows = dao.observeAll().blockingFirst();
        // The new row is listed first.
        assertEquals("new", rows.get(0).getFileName());
        assertEquals("{}", rows.get(0).getExtra());
        assertEquals(2, rows.size());
        dao.delete(item).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, dao.loadAll().subscribeOn(Schedulers.io()).blockingGet().size());
        // deleteAll is called as a plain method, so it is wrapped in a Completable to run on the
        // io scheduler.
        Completable.fromAction(() -> dao.deleteAll(Collections.singletonList(kept))).subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals(0, dao.observeAll().blockingFirst().size());
    }
}
