package tv.powr.privacy.ketch.data

/**
 * Keeps the consent results the Ketch consent page returned and whether consent must still be
 * collected.
 */
interface KetchStorage {

    val uSPrivacyString: String?

    fun saveUSPrivacyString(value: String?)

    val consentString: String?

    fun saveConsentString(value: String?)

    fun setShouldConsentBeCollected(shouldCollect: Boolean)

    fun shouldConsentBeCollected(): Boolean

    fun addEventListener(listener: EventListener)

    fun removeEventListener(listener: EventListener)
}

/**
 * Told when whether consent must be collected changes.
 */
interface EventListener {
    fun onConsentShouldBeCollectedChanged(shouldBeCollected: Boolean)
}
