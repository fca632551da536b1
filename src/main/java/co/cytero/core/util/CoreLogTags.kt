package co.cytero.core.util

/**
 * Log tags of the core layer.
 */
object CoreLogTags {
    const val API = "DP.Api"
}
