/*
 * Loads per-site settings from Firebase Remote Config and keeps the last parsed result.
 * fetchAndActivateSettings applies the minimum fetch interval, then fetches and activates, then
 * parses the site's JSON into Settings. parseConfig replaces the shared settings field under this
 * object's lock, the same lock getData reads it with; parse failures are logged and keep the old
 * value.
 */
package co.cytero.videoapp.remote.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.PrintWriter
import java.io.StringWriter

import tv.powr.logger.Log

class RemoteConfig(
        private val firebaseRemoteConfig: FirebaseRemoteConfig,
        private val interval: Long,
        private val microSite: String,
        private val isTV: Boolean
) : IRemoteConfig {

    /**
     * Starts from built-in defaults, since every RemoteSettings field is null until a parse
     * succeeds.
     */
    private var settings = Settings(RemoteSettings(), isTV)

    @Synchronized
    override fun getData(): Settings {
        return settings
    }

    private val initObservable: Single<Unit> = Single.create { emitter ->
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(interval)
                .build()
        val task = firebaseRemoteConfig.setConfigSettingsAsync(settings)
        task.addOnSuccessListener { emitter.onSuccess(Unit) }
        task.addOnFailureListener { e -> emitter.onError(e) }
    }

    private val fetchAndActivateObservable: Single<Settings> = Single.create { emitter ->
        val task = firebaseRemoteConfig.fetchAndActivate()
        // Both listeners parse and emit, so a failed fetch still yields settings parsed from the
        // currently active values.
        task.addOnCompleteListener { fetchTaskResult(emitter) }
        task.addOnFailureListener { fetchTaskResult(emitter) }
    }

    /**
     * The fallback is the settings value at the moment this method is called, not when the error
     * occurs.
     */
    override fun fetchAndActivateSettings(): Single<Settings> =
            initObservable.flatMap { fetchAndActivateObservable }.onErrorReturnItem(settings)

    private fun fetchTaskResult(emitter: SingleEmitter<Settings>) {
        emitter.onSuccess(parseConfig())
    }

    private fun parseConfig(): Settings {
        // Hyphens become underscores, so site "my-site" reads key "my_site".
        val microSiteKey = microSite.replace("-", "_")
        val jsonConfig = firebaseRemoteConfig.getString(microSiteKey)

        try {
            val remoteSettings = Gson().fromJson(jsonConfig, RemoteSettings::class.java)

            synchronized(this) {
                settings = Settings(remoteSettings, isTV)
            }
        } catch (e: Exception) {
            // 6 is the error log level
            if (Log.level <= 6) {
                val stackTrace = StringWriter().apply {
                    val printWriter = PrintWriter(this)
                    e.printStackTrace(printWriter)
                    printWriter.flush()
                }.toString()
                Log.log(6, "message" to "failed to deserialize json", "stacktrace" to stackTrace)
            }
        }

        return settings
    }
}
