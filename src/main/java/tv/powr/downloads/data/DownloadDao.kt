package tv.powr.downloads.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import tv.powr.downloads.data.model.Download

/**
 * Blocking access to the download records; callers run it off the main thread.
 */
@Dao
interface DownloadDao {

    @Query("SELECT * FROM downloads ORDER BY startTimeMillis")
    fun getDownloads(): List<Download>

    /**
     * Inserts a new record or replaces the one with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(download: Download)

    @Query("DELETE FROM downloads WHERE id = :id")
    fun remove(id: String)
}
