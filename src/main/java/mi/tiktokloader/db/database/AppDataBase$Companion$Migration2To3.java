package mi.tiktokloader.db.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the schema from version 2 to 3. The added column is nullable, so existing rows get NULL.
 */
public final class AppDataBase$Companion$Migration2To3 extends Migration {
    AppDataBase$Companion$Migration2To3() {
        super(2, 3);
    }

    @Override
    public void migrate(@NotNull SupportSQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        database.execSQL("ALTER TABLE downloadInfo ADD COLUMN file_local_img_paths TEXT");
    }
}
