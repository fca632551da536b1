package tv.powr.core.data.playback.url

import android.net.Uri

import co.cytero.videoapp.util.ApplicationSettings

/**
 * Fills the [UrlPlaceholder] tokens of a URL. Each processor adds its own app-wide values to the
 * placeholders the caller passes; a caller's value wins over the processor's.
 */
interface UrlPlaceholdersProcessor {

    fun process(urlString: String, placeholders: Map<UrlPlaceholder, String>): String
}

/**
 * Values are URL-encoded; tokens with no value are left in the URL as they are.
 */
abstract class BaseUrlPlaceholdersProcessor(
    private val appSettings: ApplicationSettings
) : UrlPlaceholdersProcessor {

    protected open fun ownPlaceholders(): Map<UrlPlaceholder, String> = mapOf(
        UrlPlaceholder.Microsite to appSettings.microsite,
        UrlPlaceholder.AppVersion to appSettings.versionName,
        UrlPlaceholder.Platform to if (appSettings.isTV) "tv" else "mobile"
    )

    override fun process(urlString: String, placeholders: Map<UrlPlaceholder, String>): String =
        (ownPlaceholders() + placeholders).entries.fold(urlString) { url, (placeholder, value) ->
            url.replace(placeholder.token, Uri.encode(value))
        }
}

/**
 * For artwork (image) URLs: the app-wide values only.
 */
class ArtworkUrlPlaceholdersProcessor(appSettings: ApplicationSettings) : BaseUrlPlaceholdersProcessor(appSettings)

/**
 * For play URLs: the app-wide values plus the caller's content, user and privacy values.
 */
class PlayUrlPlaceholdersProcessor(appSettings: ApplicationSettings) : BaseUrlPlaceholdersProcessor(appSettings)
