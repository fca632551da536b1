/*
 * Wraps another message source and drops messages whose user id matches any muted user, delegating
 * every other member to the base source.
 */
package co.cytero.core.data.chat

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import tv.powr.mute.User
import tv.powr.mute.source.MuteSource

class MuteFilteringMessageSource(baseSource: MessagesSource,
                                 muteSource: MuteSource
) : MessagesSource by baseSource {
    /**
     * combineLatest emits only after both streams have emitted once, then refilters on any change.
     */
    override val messages: Observable<List<Message>> =
        Observable.combineLatest(
            baseSource.messages,
            muteSource.mutedUsers,
            BiFunction { allMessages: List<Message>, mutedUsers: List<User> ->
                allMessages.filter { message -> mutedUsers.none { it.id.value == message.item.userId } }
            }
        )
}
