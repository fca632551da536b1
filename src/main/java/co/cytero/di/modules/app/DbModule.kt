/*
 * Provides the Room database as a singleton, and exposes its download DAO from that same database
 * instance.
 */
package co.cytero.di.modules.app

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import tv.powr.core.data.db.AppDatabase
import tv.powr.downloads.data.DownloadDao

@Module
object DbModule {

    /**
     * The file name "powr_db" picks the on-disk database, so changing it would open a different,
     * empty file. Write-ahead logging lets reads proceed while a write is in progress.
     */
    @Provides
    @Singleton
    fun provideDatabase(context: Context): AppDatabase = Room
            .databaseBuilder(context, AppDatabase::class.java, "powr_db")
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .build()

    @Provides
    @Singleton
    fun provideDownloadDao(db: AppDatabase): DownloadDao = db.downloadDao
}
