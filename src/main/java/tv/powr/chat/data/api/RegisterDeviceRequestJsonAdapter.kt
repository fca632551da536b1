/*
 * Moshi adapter that converts RegisterDeviceRequest to and from a JSON object with the keys read,
 * write and token. fromJson stores each key in a nullable local and builds the object only after
 * the JSON object ends, so the keys may come in any order. toJson always writes the three keys in
 * a fixed order through the shared boolean and string adapters.
 */
package tv.powr.chat.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterDeviceRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterDeviceRequest>() {
  /**
   * selectName returns the position in this list: 0 for read, 1 for write, 2 for token, and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("read", "write", "token")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "read")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RegisterDeviceRequest").append(')') }

  override fun fromJson(reader: JsonReader): RegisterDeviceRequest {
    var read: Boolean? = null
    var write: Boolean? = null
    var token: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected at once, while a key that never appears is reported
        // later by missingProperty.
        0 -> read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
            reader)
        1 -> write = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("write", "write",
            reader)
        2 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value keeps the reader positioned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the later value overwrites the earlier one.
    return RegisterDeviceRequest(
        read = read ?: throw Util.missingProperty("read", "read", reader),
        write = write ?: throw Util.missingProperty("write", "write", reader),
        token = token ?: throw Util.missingProperty("token", "token", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RegisterDeviceRequest?) {
    // A null value is refused; callers that need null output must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("read")
    booleanAdapter.toJson(writer, value_.read)
    writer.name("write")
    booleanAdapter.toJson(writer, value_.write)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.endObject()
  }
}
