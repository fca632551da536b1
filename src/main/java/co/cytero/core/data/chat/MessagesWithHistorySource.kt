/*
 * Emits the whole chat message list: a history load as the starting list, then each new message
 * appended to it. History failures go out on error, and the subscription is added to the delegated
 * disposable.
 */
package co.cytero.core.data.chat

import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class MessagesWithHistorySource(service: ChatService,
                                disposable: AddDisposable
) : MessagesSource, AddDisposable by disposable  {

    /**
     * share() lets error and the init chain use one upstream subscription while both are
     * subscribed.
     */
    private val history = service.historyMessages().share()

    override val messages: Subject<List<Message>> = BehaviorSubject.create<List<Message>>().toSerialized()
    override val error: Observable<NetworkResult.Error> = history.ofType()

    init {
        // scan emits the seed first, so history [a, b] then new c emits [a, b] and then [a, b, c];
        // a later success restarts from its own list.
        this += history.ofType<NetworkResult.Success<List<Message>>>()
            .switchMap { successHistory ->
                service.newMessage.scan(successHistory.data) { messages, newMessage ->
                    messages + newMessage
                }
            }
            .subscribeNoErrors(messages::onNext)
    }
}
