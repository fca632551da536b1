/*
 * Bundles the email authentication options; only requestCode is optional, defaulting to null.
 */
package co.cytero.videoapp.emailAuth

data class EmailAuthParameters(
    val ignoreProfileInfo: Boolean,
    val skippable: Boolean,
    val from: String,
    val requestCode: Int? = null
)
