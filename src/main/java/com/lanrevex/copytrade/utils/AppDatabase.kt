/*
 * Room database holding the push_data table of PushData rows, served as one lazily built,
 * process-wide instance. getAppDataBase opens the copyTradingDB file and registers three
 * migrations, so an older schema on the device is upgraded in place to version 4 instead of
 * failing to open.
 */
package com.lanrevex.copytrade.utils

import android.content.Context
import com.lanrevex.copytrade.model.PushData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanrevex.copytrade.dao.PushDataDao

@Database(entities = [PushData::class], version = 4)
abstract class AppDatabase : RoomDatabase() {

    abstract fun pushDataDao(): PushDataDao

    companion object {
        /**
         * Read and written by getAppDataBase and destroyDataBase. It is null until the first build
         * and again after destroyDataBase.
         */
        var INSTANCE: AppDatabase? = null

        /**
         * Each migration adds one nullable TEXT column. Room chains them, so a version 1 file runs
         * all three steps to reach 4.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE push_data ADD COLUMN message_id TEXT")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE push_data ADD COLUMN redirect_to_screen TEXT")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE push_data ADD COLUMN clickAction TEXT")
            }
        }

        fun getAppDataBase(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, "copyTradingDB"
                    )
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                        .build()
                }
            }
            return INSTANCE
        }

        /**
         * Only drops the reference, so the next getAppDataBase call builds a new instance.
         */
        fun destroyDataBase() {
            INSTANCE = null
        }
    }


}
