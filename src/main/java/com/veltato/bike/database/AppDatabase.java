/*
 * Room database with the Activity and Vehicle tables. It gives out one DAO for each table, and the
 * nested converters store the Activity.Type column as a text code.
 */
package com.veltato.bike.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.veltato.bike.database.entities.Activity;
import com.veltato.bike.database.entities.Vehicle;

/** Built once by DataManager.init. */
@Database(entities = {Activity.class, Vehicle.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    // Shared handle to the built database; as a static field it is null until something assigns
    // it.
    public static AppDatabase INSTANCE;

    public abstract ActivityDao activity();

    public abstract VehicleDao vehicle();

    /** Activity types are stored by their code, which stays stable if the enum is reordered. */
    public static class Converters {
        @TypeConverter
        public static String fromType(Activity.Type type) {
            return type.code;
        }

        @TypeConverter
        public static Activity.Type toType(String code) {
            // Scans every constant for a matching code; a stored code that no constant carries
            // throws, so reading that row fails instead of yielding null.
            for (Activity.Type type : Activity.Type.values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("unknown activity type " + code);
        }
    }
}
