package co.cytero.common.platform

/**
 * Persistent string settings of the app.
 */
interface AppPreferences {
    fun getString(key: String): String
    fun put(key: String, value: String)
    fun remove(key: String)
}
