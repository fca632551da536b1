package tv.powr.core.data.playback.url

import co.cytero.core.data.platform.ScreenSizeProvider
import co.cytero.core.data.platform.TimeProvider
import co.cytero.videoapp.util.ApplicationSettings

/**
 * For ad tag URLs: adds the screen size and a cache buster (the current time) to the app-wide
 * values.
 */
class AdsUrlPlaceholdersProcessor(
    appSettings: ApplicationSettings,
    private val screenSizeProvider: ScreenSizeProvider,
    private val timeProvider: TimeProvider
) : BaseUrlPlaceholdersProcessor(appSettings) {

    override fun ownPlaceholders(): Map<UrlPlaceholder, String> {
        val size = screenSizeProvider.provideSize()
        return super.ownPlaceholders() + mapOf(
            UrlPlaceholder.ScreenWidth to size.width.toString(),
            UrlPlaceholder.ScreenHeight to size.height.toString(),
            UrlPlaceholder.CacheBuster to timeProvider.getTimestamp().toString()
        )
    }
}
