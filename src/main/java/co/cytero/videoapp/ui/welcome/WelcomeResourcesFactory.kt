package co.cytero.videoapp.ui.welcome

import co.cytero.videoapp.R
import co.cytero.videoapp.remote.config.Settings

/**
 * The welcome pages: one per message of the remote config's welcome_screen_messages, each message
 * a map from language code to text. A message is shown in [language], else in English, else in
 * its first language.
 */
class WelcomeResourcesFactory(private val language: String, settings: Settings) {

    // With no message configured there is still one (blank) page, so the pager's auto-scroll
    // always has a page count to wrap around.
    private val messages: List<String> = settings.welcomeScreenMessages
            .mapNotNull { it[language] ?: it[DEFAULT_LANGUAGE] ?: it.values.firstOrNull() }
            .filter { it.isNotBlank() }
            .ifEmpty { listOf("") }

    val itemCount: Int
        get() = messages.size

    /**
     * A text page layout per message, for the pager without the logo.
     */
    fun createLayouts(): IntArray = IntArray(itemCount) { R.layout.page_welcome }

    fun createStrings(): List<String> = messages

    private companion object {
        const val DEFAULT_LANGUAGE = "en"
    }
}
