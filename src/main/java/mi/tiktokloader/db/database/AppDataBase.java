/*
 * Keeps one shared Room database for the process in a static field and builds it on first use,
 * giving access to the download-info DAO. getInstance returns the cached database or asks
 * Companion.getDatabase to build it. The build uses double-checked locking and registers two
 * migrations, each adding one nullable text column to downloadInfo. Together they let a database
 * file at schema version 2 or 3 be upgraded in place.
 */
package mi.tiktokloader.db.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.download.dao.DownloadInfoDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import mi.tiktokloader.BaseApplication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AppDataBase extends RoomDatabase {
    @Nullable
    private static AppDataBase INSTANCE;
    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Falls through to getDatabase only while nothing is cached, so a database set through
     * setInstance is returned as is.
     */
    public static final AppDataBase getInstance() {
        return INSTANCE != null ? INSTANCE : Companion.getDatabase();
    }

    public static final void setInstance(AppDataBase instance) {
        INSTANCE = instance;
    }

    @NotNull
    public abstract DownloadInfoDao getDownloadInfoDao();

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final Migration getMigration2To3() {
            return new Migration2To3();
        }

        @NotNull
        public final Migration getMigration3To4() {
            return new Migration3To4();
        }

        @NotNull
        public final AppDataBase getDatabase() {
            if (INSTANCE == null) {
                // The lock is the Kotlin class object for AppDataBase, so every caller of
                // getDatabase contends on the same monitor.
                synchronized (Reflection.getOrCreateKotlinClass(AppDataBase.class)) {
                    // checked again under the lock so only one database gets built
                    if (INSTANCE == null) {
                        // Room chains the registered migrations by their version numbers; a
                        // version-2 file runs 2→3 and then 3→4, while a version-3 file runs only
                        // 3→4.
                        AppDataBase.setInstance(Room
                                .databaseBuilder(BaseApplication.companion.getApplication(), AppDataBase.class, "download.db")
                                .addMigrations(AppDataBase.Companion.getMigration2To3())
                                .addMigrations(AppDataBase.Companion.getMigration3To4())
                                .build());
                    }
                }
            }
            AppDataBase instance = INSTANCE;
            // Throws if the field is still null at this point, instead of returning null to a
            // caller that expects a non-null result.
            Intrinsics.checkNotNull(instance);
            return instance;
        }

        static final class Migration2To3 extends Migration {
            Migration2To3() {
                super(2, 3);
            }

            @Override
            public void migrate(@NotNull SupportSQLiteDatabase database) {
                Intrinsics.checkNotNullParameter(database, "database");
                // The column is plain TEXT with no NOT NULL, so rows that already exist get NULL
                // in it.
                database.execSQL("ALTER TABLE downloadInfo ADD COLUMN file_local_img_paths TEXT");
            }
        }

        static final class Migration3To4 extends Migration {
            Migration3To4() {
                super(3, 4);
            }

            @Override
            public void migrate(@NotNull SupportSQLiteDatabase database) {
                Intrinsics.checkNotNullParameter(database, "database");
                // Like the 2→3 step, existing rows read NULL for the new extra column.
                database.execSQL("ALTER TABLE downloadInfo ADD COLUMN extra TEXT");
            }
        }
    }
}
