/*
 * Groups a user's name parts; emptiness is judged from the display name alone.
 */
package co.cytero.core.data.entity.profile

data class UserNames(
    val firstName: String,
    val lastName: String,
    val displayName: String
) {
    /**
     * Set once at construction; a whitespace-only displayName counts as empty even when firstName
     * or lastName is filled.
     */
    val isEmpty = displayName.isBlank()
}
