package mi.tiktokloader.db.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the schema from version 3 to 4. Rows already present read NULL for extra.
 */
public final class AppDataBase$Companion$Migration3To4 extends Migration {
    AppDataBase$Companion$Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(@NotNull SupportSQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        database.execSQL("ALTER TABLE downloadInfo ADD COLUMN extra TEXT");
    }
}
