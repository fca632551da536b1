/*
 * Reads and writes one TimeSplitMoments.Moment with Moshi, requiring both id and text and skipping
 * other names.
 */
package co.cytero.core.data.network.entity.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TimeSplitMoments_MomentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimeSplitMoments.Moment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "text")

  /**
   * One String adapter serves both id and text.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  override fun toString(): String = "GeneratedJsonAdapter(Moment)"

  /**
   * Fields may come in any order. Each is kept until endObject, and only then is a missing one
   * reported.
   */
  override fun fromJson(reader: JsonReader): TimeSplitMoments.Moment {
    var id: String? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        // A JSON null for text throws at once, naming text as the field.
        1 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TimeSplitMoments.Moment(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        text = text ?: throw Util.missingProperty("text", "text", reader)
    )
  }

  /**
   * Writes id then text; a null Moment is refused unless the adapter is wrapped with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: TimeSplitMoments.Moment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
