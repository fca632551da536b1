/*
 * Moshi adapter methods that map Identities to a JSON object, storing idfa under aaid and idfv
 * under appsetid. Moshi supplies the String adapter parameter when these methods are registered.
 * Reading skips unknown keys and throws IllegalArgumentException on a null value or a missing key.
 * Writing rejects a null Identities.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class IdentitiesJsonAdapter {

  /**
   * Index 0 is aaid and index 1 is appsetid; the else branch below handles index 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aaid", "appsetid")

  @FromJson
  fun fromJson(reader: JsonReader, stringAdapter: JsonAdapter<String>): Identities {
    var idfa: String? = null
    var idfv: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> idfa = stringAdapter.fromJson(reader) ?: throw IllegalArgumentException("Ad id is null")
        else -> idfv = stringAdapter.fromJson(reader) ?: throw IllegalArgumentException("App set id is null")
      }
    }
    reader.endObject()

    // Either key absent leaves its variable null and fails here; a repeated key keeps its last
    // value.
    return Identities(
        idfa = idfa ?: throw IllegalArgumentException("Required value was null."),
        idfv = idfv ?: throw IllegalArgumentException("Required value was null.")
    )
  }

  @ToJson
  fun toJson(writer: JsonWriter, value: Identities?, stringAdapter: JsonAdapter<String>) {
    value ?: throw IllegalArgumentException("value was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("aaid")
    stringAdapter.toJson(writer, value.idfa)
    writer.name("appsetid")
    stringAdapter.toJson(writer, value.idfv)
    writer.endObject()
  }

}
