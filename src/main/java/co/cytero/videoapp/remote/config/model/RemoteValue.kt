package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

/**
 * Holds per-platform values from JSON keys android and android_tv. Gson fills these private fields
 * by reflection.
 */
class RemoteValue<T> {

    @SerializedName("android")
    private var android: T? = null

    @SerializedName("android_tv")
    private var androidTV: T? = null

    /**
     * Fetches right value from object based on specified parameters.
     * For example if [isTV] is set to `false`, this will always return `android` platform value, regardless
     * of whether [isTest] is set or not.
     * TV platform configuration takes three possible steps:
     * 1. uses `android_tv` value, if set, in both Live and Test flavors
     * 2. uses `android` value for test flavor if
     *      a) android_tv value is `null`
     *      b) [isTest] is set to `true`
     * 3. will use `null` for live flavor if android_tv value is `null`
     * @param isTV Indicates whether property is constructed for TV device type
     * @param isTest Indicates test flavor that should fallback to `android` platform value
     */
    val value: (isTV: Boolean, isTest: Boolean) -> T? = { isTV, isTest ->
        if (isTV) {
            // Only the TV test flavor falls back to android. TV live returns androidTV even when
            // it is null.
            if (androidTV == null && isTest) android else androidTV
        } else android
    }
}
