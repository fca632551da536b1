package tv.powr.privacy.ketch.domain

import io.reactivex.Single

import tv.powr.koptional.Optional

/**
 * The Ketch configuration for this platform; None when Ketch is not in use.
 */
interface KetchProvider {

    fun provide(): Single<Optional<KetchConfig>>
}
