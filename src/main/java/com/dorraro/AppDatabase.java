/*
 * Declares the Room database over the card and address tables. One shared instance is kept in a
 * static field: the first getDatabase call builds it, and destroyInstance drops it so the next
 * call builds a new one.
 */
package com.dorraro;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.dorraro.dao.CardDetailBeanDao;
import com.dorraro.roommodel.CardDetailBean;
import com.dorraro.roommodel.RetunAddressBean;

@Database(entities = {CardDetailBean.class, RetunAddressBean.class}, version = 5, exportSchema = false)

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase INSTANCE;

    public abstract CardDetailBeanDao cardDetailBeanDao();

    // Later calls return the cached object and ignore their context. A schema version change drops
    // and recreates the tables, losing stored rows. Queries may run on the main thread.
    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context, AppDatabase.class, "app_db")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .addMigrations()
                            .build();
        }
        return INSTANCE;
    }

    static final Migration MIGRATION_1_5 = new Migration(1, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    public static void destroyInstance(){
        INSTANCE = null;
    }

}
