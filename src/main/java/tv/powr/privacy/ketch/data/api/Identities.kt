/*
 * Holds two required identifier strings; serialized by IdentitiesJsonAdapter.
 */
package tv.powr.privacy.ketch.data.api

class Identities(
  val idfa: String,
  val idfv: String
)
