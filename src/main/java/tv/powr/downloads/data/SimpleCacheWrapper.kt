package tv.powr.downloads.data

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

private const val DOWNLOADS_DIRECTORY = "downloads"

/**
 * The media cache that downloads are written to and played from: a SimpleCache in the app's files
 * directory whose index lives in [databaseProvider]. Nothing is evicted, since downloaded media
 * must stay until the user removes it. Only one instance may use the directory at a time.
 */
@OptIn(markerClass = [UnstableApi::class])
class SimpleCacheWrapper(
    context: Context,
    databaseProvider: DatabaseProvider
) : Cache by SimpleCache(
    File(context.filesDir, DOWNLOADS_DIRECTORY),
    NoOpCacheEvictor(),
    databaseProvider
)
