/*
 * Declares the Room database that holds the download records, at version 1 with no exported
 * schema, and registers the converters Room needs to store each Download's state and Uri columns.
 */
package tv.powr.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import tv.powr.downloads.data.DownloadDao
import tv.powr.downloads.data.model.Download
import tv.powr.downloads.data.model.conventers.DownloadStateConverter
import tv.powr.downloads.data.model.conventers.UriConverter

/**
 * The app's Room database; DbModule builds the single instance.
 */
@Database(entities = [Download::class], version = 1, exportSchema = false)
@TypeConverters(DownloadStateConverter::class, UriConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates this DAO's implementation, which reads and writes the downloads table.
     */
    abstract val downloadDao: DownloadDao
}
