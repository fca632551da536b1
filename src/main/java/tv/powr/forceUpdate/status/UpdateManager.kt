/*
 * Decides whether the running app must, should or need not update, by comparing its version name
 * with the required and recommended versions carried by the consumer data. Once the holder's
 * hasShown flag is set, no request is made. Request failures become an Error status holding a
 * message string resource instead of an error signal.
 */
package tv.powr.forceUpdate.status

import androidx.annotation.StringRes
import co.cytero.core.api.model.MinAppVersion
import co.cytero.core.data.ConsumerProvider
import co.cytero.videoapp.R
import co.cytero.videoapp.util.ApplicationSettings
import io.reactivex.Single
import java.net.UnknownHostException
import retrofit2.HttpException
import tv.powr.koptional.Optional
import tv.powr.koptional.toOptional
import tv.powr.utils.version.compareTo
import tv.powr.utils.version.toVersion

class UpdateManager(
    private val updateStatusHolder: UpdateStatusHolder,
    private val applicationSettings: ApplicationSettings,
    private val consumerProvider: ConsumerProvider
) {

    /**
     * Error carries a string resource id, not text, so the UI resolves it.
     */
    sealed class Status {

        object NotNeeded : Status()
        object Recommended : Status()
        object Required : Status()
        data class Error(@param:StringRes val message: Int) : Status()
    }

    fun checkForUpdateStatus(): Single<Status> {
        // After the user has skipped, every later call returns NotNeeded without a network call.
        if (updateStatusHolder.hasShown) {
            return Single.just(Status.NotNeeded)
        }

        val consumer = consumerProvider.getConsumer()

        return consumer
            .map { getUpdateStatus(it.minAppVersion.toOptional()) }
            .onErrorReturn {
                val error = when (it) {
                    is HttpException -> R.string.error_server_failed

                    is UnknownHostException -> R.string.error_network_unavailable

                    else -> R.string.error_request_failed
                }

                Status.Error(error)
            }
    }

    private fun getUpdateStatus(minAppVersion: Optional<MinAppVersion>): Status {
        // Either version becomes null when the consumer has no minAppVersion or lacks that field.
        val minVersion = minAppVersion.toNullable()?.required?.toVersion()
        val recommendedVersion = minAppVersion.toNullable()?.recommended?.toVersion()
        val currentVersion = applicationSettings.versionName.toVersion()

        // Required is tested first, so being below both thresholds reports Required. For example,
        // with required 1.2 and recommended 1.5, current 1.0 gives Required, 1.3 gives Recommended
        // and 1.6 gives NotNeeded.
        return when {
            currentVersion < minVersion -> Status.Required

            currentVersion < recommendedVersion -> Status.Recommended

            else -> Status.NotNeeded
        }
    }
}
