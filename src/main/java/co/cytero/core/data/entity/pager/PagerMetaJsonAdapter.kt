/*
 * Converts PagerMeta to and from a JSON object with a single "total" integer. It reads the value
 * through Moshi's Int adapter, skips unknown keys, and fails if "total" is null or absent.
 */
package co.cytero.core.data.entity.pager

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PagerMetaJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PagerMeta>() {
  private val options: JsonReader.Options = JsonReader.Options.of("total")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("PagerMeta").append(')')
    }

  override fun fromJson(reader: JsonReader): PagerMeta {
    var total: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws unexpectedNull right away.
        0 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached with total still null only when the key never appeared, so this throws
    // missingProperty.
    return PagerMeta(
        total = total ?: throw Util.missingProperty("total", "total", reader)
    )
  }

  /**
   * Refuses a null value. Callers who need null support wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PagerMeta?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
