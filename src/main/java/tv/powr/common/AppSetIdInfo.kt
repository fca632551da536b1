package tv.powr.common

/**
 * An empty [id] means the id could not be read.
 */
data class AppSetIdInfo(val id: String)
