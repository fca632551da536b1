/*
 * Converts VideoPlaybackEventRequest to and from a JSON object in which action, videoUid and
 * channelId are required strings, while preparing and reason may be absent or null. Reading fills
 * local variables as names arrive in any order, then builds the request once the object closes.
 * Writing always emits all five names in a fixed order.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoPlaybackEventRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoPlaybackEventRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "videoUid", "channelId", "preparing", "reason")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "action")

  /**
   * Uses the boxed Long type so that a JSON null can be held.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "preparing")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "reason")

  override fun toString(): String = "GeneratedJsonAdapter(VideoPlaybackEventRequest)"

  override fun fromJson(reader: JsonReader): VideoPlaybackEventRequest {
    var action: String? = null
    var videoUid: String? = null
    var channelId: String? = null
    var preparing: Long? = null
    var reason: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The three string members share one adapter; an explicit null for any of them throws.
        0 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
        1 -> videoUid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoUid", "videoUid", reader)
        2 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channelId", reader)
        // A null or absent preparing simply stays null, and no error is raised.
        3 -> preparing = nullableLongAdapter.fromJson(reader)
        4 -> reason = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example {"action":"failed","videoUid":"v","channelId":"c","reason":3} reads with
    // preparing null and reason 3, while leaving out videoUid throws here.
    return VideoPlaybackEventRequest(
        action = action ?: throw Util.missingProperty("action", "action", reader),
        videoUid = videoUid ?: throw Util.missingProperty("videoUid", "videoUid", reader),
        channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader),
        preparing = preparing,
        reason = reason
    )
  }

  override fun toJson(writer: JsonWriter, value_: VideoPlaybackEventRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("videoUid")
    stringAdapter.toJson(writer, value_.videoUid)
    writer.name("channelId")
    stringAdapter.toJson(writer, value_.channelId)
    // A null preparing or reason is passed to the writer, which drops it together with its name
    // unless it is set to serialize nulls.
    writer.name("preparing")
    nullableLongAdapter.toJson(writer, value_.preparing)
    writer.name("reason")
    nullableIntAdapter.toJson(writer, value_.reason)
    writer.endObject()
  }
}
