/*
 * Supplies the device's ANDROID_ID from secure settings, reading it once on first access and
 * caching it for the life of the Impl.
 */
package co.cytero.core.data.platform

import android.content.Context
import android.provider.Settings

interface DeviceIdProvider {

    val deviceId: String

    class Impl(context: Context) : DeviceIdProvider {

        override val deviceId: String by lazy {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

}
