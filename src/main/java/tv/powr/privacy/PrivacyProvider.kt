package tv.powr.privacy

import io.reactivex.Single

/**
 * The consent state that ad and content requests carry.
 */
interface PrivacyProvider {
    fun providePrivacy(): Single<PrivacySettings>
}
