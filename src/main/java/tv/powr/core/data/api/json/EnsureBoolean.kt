package tv.powr.core.data.api.json

import com.squareup.moshi.JsonQualifier

/**
 * Marks a JSON value that is read as a Boolean whatever form the server sends it in.
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class EnsureBoolean
