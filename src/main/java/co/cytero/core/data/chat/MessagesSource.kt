package co.cytero.core.data.chat

import co.cytero.core.data.network.NetworkResult
import io.reactivex.Observable

/**
 * The messages of one chat, oldest first, and the failures to load them.
 */
interface MessagesSource {

    val messages: Observable<List<Message>>

    val error: Observable<NetworkResult.Error>
}
