/*
 * Supplies the Cast framework context asynchronously as an optional value. It asks for the shared
 * CastContext only when casting is enabled, a Chromecast app id is configured and the device is
 * not a TV. In that case it emits Some on success, and a failed task emits None rather than an
 * error. In every other case it emits None at once.
 */
package co.cytero.core.data.playback.cast

import android.content.Context
import co.cytero.core.CoreApplication
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.videoapp.playback.CastConfigurationProvider
import com.google.android.gms.cast.framework.CastContext
import io.reactivex.Single
import tv.powr.koptional.None
import tv.powr.koptional.Optional
import tv.powr.koptional.Some
import tv.powr.videoplayer.impl.cast.factory.CastContextProvider
import java.util.concurrent.Executors

class ChromeCastContextProvider(
    private val context: Context,
    private val castConfigurationProvider: CastConfigurationProvider
) : CastContextProvider {
    /**
     * A single-thread executor that is passed to getSharedInstance for its loading work.
     */
    private val castExecutor = Executors.newSingleThreadExecutor()

    override fun provideCastContext(): Single<Optional<CastContext>> {
        return if (castConfigurationProvider.isEnabled() && CoreApplication.config.chromecastAppId.isNotEmpty() && !DeviceUtils.isTV()) {
            Single.create { emitter ->
                val sharedInstance = CastContext.getSharedInstance(context, castExecutor)
                sharedInstance.addOnSuccessListener {
                    emitter.onSuccess(Some(it))
                }.addOnFailureListener {
                    emitter.onSuccess(None)
                }
            }
        } else {
            Single.just(None)
        }
    }
}
