/*
 * Converts VideoShareRequest to and from a JSON object in which channelId, type and videoUid are
 * required strings and contentId is an optional one. Unknown members are skipped on read, and the
 * four names are written in declaration order.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoShareRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoShareRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("channelId", "contentId", "type", "videoUid")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "channelId")

  /**
   * Has the same String type as stringAdapter but is kept apart so that contentId may be null
   * without throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "contentId")

  override fun toString(): String = "GeneratedJsonAdapter(VideoShareRequest)"

  override fun fromJson(reader: JsonReader): VideoShareRequest {
    var channelId: String? = null
    var contentId: String? = null
    var type: String? = null
    var videoUid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> channelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channelId", "channelId", reader)
        // contentId is the only member allowed to be null or absent.
        1 -> contentId = nullableStringAdapter.fromJson(reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        3 -> videoUid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoUid", "videoUid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required members missing from the object throw here; for example, an object holding only
    // channelId and type fails on videoUid.
    return VideoShareRequest(
        channelId = channelId ?: throw Util.missingProperty("channelId", "channelId", reader),
        contentId = contentId,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        videoUid = videoUid ?: throw Util.missingProperty("videoUid", "videoUid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: VideoShareRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("channelId")
    stringAdapter.toJson(writer, value_.channelId)
    writer.name("contentId")
    // When contentId is null, the writer leaves out the contentId name as well as the value,
    // unless it is set to serialize nulls.
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("videoUid")
    stringAdapter.toJson(writer, value_.videoUid)
    writer.endObject()
  }
}
