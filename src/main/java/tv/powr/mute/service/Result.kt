/*
 * Mute and unmute outcomes are one success or three error kinds, each carrying its user except
 * AuthRequired.
 */
package tv.powr.mute.service

import tv.powr.mute.User

sealed class Result {

    sealed class Error : Result() {
        object AuthRequired : Error()
        class AlreadyDone(val user: User) : Error()
        class Network(val user: User) : Error()
    }

    class Success(val user: User) : Result()
}
