package tv.powr.mute.api

/**
 * A muted user without a name gets an empty username.
 */
fun User.toUser(): tv.powr.mute.User = tv.powr.mute.User(tv.powr.mute.User.Id(id), name ?: "")
