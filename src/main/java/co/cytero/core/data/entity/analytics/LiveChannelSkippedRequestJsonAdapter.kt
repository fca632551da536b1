/*
 * Reads and writes LiveChannelSkippedRequest as a JSON object with one string member, channelId;
 * members with other names are skipped on read, and a missing or null channelId fails.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LiveChannelSkippedRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LiveChannelSkippedRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("channelId")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "channelId")

  override fun toString(): String = "GeneratedJsonAdapter(LiveChannelSkippedRequest)"

  override fun fromJson(reader: JsonReader): LiveChannelSkippedRequest {
    var channelId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here; if channelId appears twice, the last value is kept.
        0 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channelId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects and arrays included, so the reader
          // is positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching the end of the object without a channelId throws, so every result has one.
    return LiveChannelSkippedRequest(
        channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LiveChannelSkippedRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channelId")
    stringAdapter.toJson(writer, value_.channelId)
    writer.endObject()
  }
}
