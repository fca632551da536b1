/*
 * Converts PageViewRequest to and from a JSON object whose only known member is the string screen;
 * other members are skipped when reading.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PageViewRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PageViewRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("screen")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "screen")

  override fun toString(): String = "GeneratedJsonAdapter(PageViewRequest)"

  override fun fromJson(reader: JsonReader): PageViewRequest {
    var screen: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The screen member may not be JSON null; if it appears twice, the last value wins.
        0 -> screen = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("screen", "screen", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws when the object ended without a screen member, so an empty object {} is rejected.
    return PageViewRequest(
        screen = screen ?: throw Util.missingProperty("screen", "screen", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PageViewRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes {"screen":...} with the name before its value, as JsonWriter requires.
    writer.beginObject()
    writer.name("screen")
    stringAdapter.toJson(writer, value_.screen)
    writer.endObject()
  }
}
