/*
 * Closed set of states: Enabled, or one of three Disabled cases. Only Banned carries data, an
 * optional until value.
 */
package co.cytero.core.data.entity.chat

sealed class ChatMessagesEnabled {

  object Enabled : ChatMessagesEnabled()

  sealed class Disabled : ChatMessagesEnabled() {

    object EmptyName : Disabled()

    object Anonymous : Disabled()

    data class Banned(val until: Long?) : Disabled()
  }
}
