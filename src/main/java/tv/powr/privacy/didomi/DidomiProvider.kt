package tv.powr.privacy.didomi

import io.didomi.sdk.Didomi
import io.reactivex.Single
import tv.powr.koptional.Optional

/**
 * Gives the initialised Didomi instance, or None when the current consumer does not use Didomi or
 * its initialisation failed.
 */
interface DidomiProvider {
    fun provideDidomi(): Single<Optional<Didomi>>
}
