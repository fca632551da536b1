/*
 * Immutable value grouping a list of channels under a title and uid string.
 */
package co.cytero.core.data.epg.entities

data class Category(val title: String,
                    val uid: String,
                    val channels: List<Channel>) {

  companion object {
    const val ALL = "all_channels"
    const val RECENTLY_WATCHED = "recently_watched_channels"
  }
}
