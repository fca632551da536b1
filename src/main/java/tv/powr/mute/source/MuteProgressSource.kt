/*
 * Keeps an observable set of users marked as in progress, starting empty. Callers never touch the
 * set directly: put and remove each send a small transform, and the wiring in init applies every
 * transform to the latest set and emits the result as the new value. The subscription doing this
 * is handed to the given disposable, so updates stop once that is disposed.
 */
package tv.powr.mute.source

import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import tv.powr.mute.User

interface MuteProgressSource {
    val usersUnderProgress: Observable<Set<User>>
    fun put(user: User)
    fun remove(user: User)

    class Impl(
        disposable: AddDisposable
    ) : MuteProgressSource {

        // Seeded with an empty set so withLatestFrom always has a value; without it, messages sent
        // before any set existed would be dropped.
        override val usersUnderProgress = BehaviorSubject.createDefault(emptySet<User>()).toSerialized()
        // Serialized so put and remove calls from different threads are delivered one at a time.
        private val message: Subject<Message> = PublishSubject.create<Message>().toSerialized()

        init {
            // Each message transforms the latest set of users and the result is pushed back as the new set
            val updatedUsers = message.withLatestFrom(usersUnderProgress, BiFunction { message, usersUnderProgress ->
                message(usersUnderProgress)
            })
            // Feeding the result back into usersUnderProgress makes it the base for the next
            // message.
            disposable += updatedUsers.subscribeNoErrors(usersUnderProgress::onNext)
        }

        override fun put(user: User) {
            // Adding a user already in the set leaves it unchanged.
            val message = Message { users -> users + user }
            this.message.onNext(message)
        }

        override fun remove(user: User) {
            // Removing an absent user is a no-op.
            val message = Message { users -> users - user }
            this.message.onNext(message)
        }

        private class Message(private val transform: (Set<User>) -> Set<User>) {
            operator fun invoke(users: Set<User>): Set<User> {
                return transform(users)
            }
        }
    }
}
