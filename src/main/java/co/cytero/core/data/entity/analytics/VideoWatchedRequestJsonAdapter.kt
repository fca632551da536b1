/*
 * Reads and writes VideoWatchedRequest as a JSON object with five keys, using Moshi adapters
 * looked up once per adapter instance. fromJson collects each field into a local variable and
 * records in a bit mask which defaulted fields were present. It then either calls the constructor
 * directly or goes through the Kotlin synthetic defaults constructor, which it finds by reflection
 * and caches in constructorRef. toJson always writes all five keys in a fixed order.
 */
package co.cytero.core.data.entity.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoWatchedRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoWatchedRequest>() {
  /**
   * The order of these names sets the indexes that selectName returns: 0 is duration and 4 is
   * contentDuration. Reordering them breaks the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("duration", "videoUid",
      "channelId", "contentProgress", "contentDuration")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "duration")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "videoUid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "channelId")

  /**
   * The boxed Long type lets a JSON null come back as null instead of failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "contentProgress")

  /**
   * This is null until the first read that lacks a defaulted field. If two threads get here at the
   * same time, each may look up the constructor, and the last write is kept.
   */
  @Volatile
  private var constructorRef: Constructor<VideoWatchedRequest>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("VideoWatchedRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): VideoWatchedRequest {
    var duration: Long? = null
    var videoUid: String? = null
    var channelId: String? = null
    var contentProgress: Long? = null
    var contentDuration: Long? = null
    // Every bit starts set. Bit 3 is cleared when contentProgress is read and bit 4 when
    // contentDuration is read, so 0xffffffe7 means both were present. channelId has no bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws unexpectedNull here. A key that is absent is only caught
          // after the loop, by missingProperty.
          duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
        }
        1 -> {
          videoUid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoUid",
              "videoUid", reader)
        }
        2 -> {
          channelId = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          contentProgress = nullableLongAdapter.fromJson(reader)
          // This bit is cleared even when the value is JSON null, so an explicit null overrides
          // the default.
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          contentDuration = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is true only when both contentProgress and contentDuration appeared. Otherwise the
    // defaults constructor fills in whichever is missing.
    if (mask == 0xffffffe7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return VideoWatchedRequest(
          duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
          videoUid = videoUid ?: throw Util.missingProperty("videoUid", "videoUid", reader),
          channelId = channelId,
          contentProgress = contentProgress,
          contentDuration = contentDuration
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<VideoWatchedRequest> = this.constructorRef ?:
          VideoWatchedRequest::class.java.getDeclaredConstructor(Long::class.java, String::class.java,
          String::class.java, Long::class.javaObjectType, Long::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask bits that are still set tell the constructor which parameters take their
      // defaults. The trailing null fills the DefaultConstructorMarker slot.
      return localConstructor.newInstance(
          duration ?: throw Util.missingProperty("duration", "duration", reader),
          videoUid ?: throw Util.missingProperty("videoUid", "videoUid", reader),
          channelId,
          contentProgress,
          contentDuration,
          mask,
          null
      )
    }
  }

  /**
   * Null values of the nullable fields go to their adapters, so how they appear in the output
   * depends on the writer.
   */
  override fun toJson(writer: JsonWriter, value_: VideoWatchedRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("videoUid")
    stringAdapter.toJson(writer, value_.videoUid)
    writer.name("channelId")
    nullableStringAdapter.toJson(writer, value_.channelId)
    writer.name("contentProgress")
    nullableLongAdapter.toJson(writer, value_.contentProgress)
    writer.name("contentDuration")
    nullableLongAdapter.toJson(writer, value_.contentDuration)
    writer.endObject()
  }
}
