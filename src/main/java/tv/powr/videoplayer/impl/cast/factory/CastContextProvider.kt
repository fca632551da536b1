package tv.powr.videoplayer.impl.cast.factory

import com.google.android.gms.cast.framework.CastContext
import io.reactivex.Single
import tv.powr.koptional.Optional

/**
 * Supplies the Google Cast context, or None where casting is not available.
 */
interface CastContextProvider {
    fun provideCastContext(): Single<Optional<CastContext>>
}
