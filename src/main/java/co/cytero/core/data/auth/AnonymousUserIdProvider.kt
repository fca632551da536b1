/*
 * Returns an anonymous user id that persists across launches in private shared preferences. The
 * first call builds an id from the microsite setting and stores it, and later calls return the
 * stored value.
 */
package co.cytero.core.data.auth

import android.content.Context

import co.cytero.core.util.CyteroIdsGenerator
import co.cytero.videoapp.data.DPStorage
import co.cytero.videoapp.util.AppSettings

interface AnonymousUserIdProvider {

    fun getAnonymousUserId(): String

    class Impl(context: Context): AnonymousUserIdProvider {

        private val storage: DPStorage = DPStorage(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))

        override fun getAnonymousUserId(): String {

            // A null lookup means no id has been stored yet, so the immediately invoked lambda
            // creates, saves and returns a new one.
            return storage.getString(KEY_ANONYMOUS_USER_ID, null) ?: {

                val newAnonymousId = CyteroIdsGenerator.createAnonymousId(AppSettings.getMicrosite())
                storage.putString(KEY_ANONYMOUS_USER_ID, newAnonymousId)
                newAnonymousId

            }()

        }

        private companion object {
            private const val PREFS_NAME = "cytero_prefs"
            private const val KEY_ANONYMOUS_USER_ID = "KEY_ANONYMOUS_USER_ID"
        }

    }

}
