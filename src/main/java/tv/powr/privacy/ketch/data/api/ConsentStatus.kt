/*
 * Response holding optional purposes, which stay null when absent.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ConsentStatus(
    val purposes: Purposes? = null
)
