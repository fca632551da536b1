/*
 * Immutable value for one moment: an id, its text and a timestamp.
 */
package co.cytero.core.data.moments

data class MomentViewData(val id: String,
                          val text: String,
                          val timestamp: Long)
