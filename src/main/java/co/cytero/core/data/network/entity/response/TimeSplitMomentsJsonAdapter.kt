/*
 * Reads and writes TimeSplitMoments JSON with Moshi. It reads timestamp itself and hands the
 * moments array to a list adapter that Moshi builds from the Moment adapter. Both fields must be
 * present and non-null, or fromJson throws.
 */
package co.cytero.core.data.network.entity.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TimeSplitMomentsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TimeSplitMoments>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "moments")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.java, emptySet(), "timestamp")

  /**
   * Types.newParameterizedType keeps the element type, so Moshi can find the Moment adapter for
   * each array element.
   */
  private val listOfMomentAdapter: JsonAdapter<List<TimeSplitMoments.Moment>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TimeSplitMoments.Moment::class.java), emptySet(), "moments")

  override fun toString(): String = "GeneratedJsonAdapter(TimeSplitMoments)"

  override fun fromJson(reader: JsonReader): TimeSplitMoments {
    var timestamp: Long? = null
    var moments: List<TimeSplitMoments.Moment>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
        // A null moments array fails here, while an empty array gives an empty list.
        1 -> moments = listOfMomentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moments", "moments", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TimeSplitMoments(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        moments = moments ?: throw Util.missingProperty("moments", "moments", reader)
    )
  }

  /**
   * Writes timestamp and then moments, each through the adapter that reads it; a null value is
   * refused.
   */
  override fun toJson(writer: JsonWriter, value_: TimeSplitMoments?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("moments")
    listOfMomentAdapter.toJson(writer, value_.moments)
    writer.endObject()
  }
}
