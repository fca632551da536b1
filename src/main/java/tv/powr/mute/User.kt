package tv.powr.mute

/**
 * A chat user who can be muted. Users are equal when id and username are.
 */
data class User(
    val id: Id,
    val username: String
) {
    /**
     * The user's chat id (powrUserId).
     */
    data class Id(val value: String)
}
