/*
 * Converts LiveChannelWatchedRequest to and from a JSON object with the members channelId and
 * timeWatched, both required and neither nullable; other members are skipped on read, and the two
 * are always written in that order.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LiveChannelWatchedRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LiveChannelWatchedRequest>() {
  /**
   * selectName returns a name's position in this list, 0 for channelId and 1 for timeWatched, or
   * -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("channelId", "timeWatched")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "channelId")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "timeWatched")

  override fun toString(): String = "GeneratedJsonAdapter(LiveChannelWatchedRequest)"

  override fun fromJson(reader: JsonReader): LiveChannelWatchedRequest {
    var channelId: String? = null
    var timeWatched: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channelId", reader)
        // A JSON null for timeWatched throws rather than defaulting to 0.
        1 -> timeWatched = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeWatched", "timeWatched", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A member absent from the object throws here; for example {"channelId":"a"} alone fails on
    // timeWatched.
    return LiveChannelWatchedRequest(
        channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader),
        timeWatched = timeWatched ?: throw Util.missingProperty("timeWatched", "timeWatched", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: LiveChannelWatchedRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channelId")
    stringAdapter.toJson(writer, value_.channelId)
    writer.name("timeWatched")
    longAdapter.toJson(writer, value_.timeWatched)
    writer.endObject()
  }
}
