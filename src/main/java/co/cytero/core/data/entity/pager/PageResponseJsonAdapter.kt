/*
 * Moshi adapter for PageResponse<T>. Moshi supplies the concrete type argument in types, and the
 * list adapter is built from it. Both keys must be present and non-null when reading, and toJson
 * writes meta followed by data.
 */
package co.cytero.core.data.entity.pager

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
class PageResponseJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>
) : JsonAdapter<PageResponse<T>>() {
  init {
    // The adapter needs exactly one type argument, for T. PageResponse<User> passes [User], and
    // any other count fails here before any adapter is built.
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("meta", "data")

  private val pagerMetaAdapter: JsonAdapter<PagerMeta> = moshi.adapter(PagerMeta::class.java,
      emptySet(), "meta")

  /**
   * Builds the adapter for List<types[0]>. For example, types = [User] yields an adapter for
   * List<User>.
   */
  private val listOfTNullableAnyAdapter: JsonAdapter<List<T>> =
      moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "data") as
      JsonAdapter<List<T>>

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PageResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): PageResponse<T> {
    var meta: PagerMeta? = null
    var data: List<T>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          meta = pagerMetaAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta", "meta",
              reader)
        }
        1 -> {
          // The error message reports the property as "data_" and the JSON key as "data".
          data = listOfTNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws missingProperty. Unknown keys were already skipped.
    return PageResponse<T>(
        meta = meta ?: throw Util.missingProperty("meta", "meta", reader),
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PageResponse<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("meta")
    pagerMetaAdapter.toJson(writer, value_.meta)
    writer.name("data")
    listOfTNullableAnyAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
