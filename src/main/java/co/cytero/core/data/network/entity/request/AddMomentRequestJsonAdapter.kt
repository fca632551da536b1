/*
 * Reads and writes AddMomentRequest JSON with Moshi. fromJson fills seconds and title from one
 * object and fails when either is null or absent. toJson writes both fields in a fixed order.
 */
package co.cytero.core.data.network.entity.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AddMomentRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AddMomentRequest>() {
  /**
   * selectName returns the index of a name in this list, so the 0 and 1 branches below depend on
   * this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("seconds", "title")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "seconds")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "title")

  override fun toString(): String = "GeneratedJsonAdapter(AddMomentRequest)"

  override fun fromJson(reader: JsonReader): AddMomentRequest {
    var seconds: Long? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails right here, while a name that never appears leaves the variable
        // null and fails only after the object ends.
        0 -> seconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "seconds", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AddMomentRequest(
        seconds = seconds ?: throw Util.missingProperty("seconds", "seconds", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader)
    )
  }

  /**
   * A null value is refused; wrapping the adapter with nullSafe writes JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: AddMomentRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seconds")
    longAdapter.toJson(writer, value_.seconds)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
