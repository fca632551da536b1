/*
 * Converts Purposes to and from a JSON object with the single key targeted_advertising. Its
 * Boolean adapter is requested from Moshi under the EnsureBoolean qualifier, so the adapter
 * registered for that qualifier does the conversion in both directions. Unknown keys are skipped.
 * As in the other generated adapters, a bit mask decides between the direct constructor and the
 * defaults constructor.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import tv.powr.core.data.api.json.EnsureBoolean

class PurposesJsonAdapter(moshi: Moshi) : JsonAdapter<Purposes>() {
  private val options: JsonReader.Options = JsonReader.Options.of("targeted_advertising")

  /**
   * The qualifier annotation sits on this field so Types.getFieldJsonQualifierAnnotations can read
   * it back by field name; renaming the field without updating that string breaks the lookup.
   */
  @field:EnsureBoolean
  private val nullableBooleanAtEnsureBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, Types.getFieldJsonQualifierAnnotations(
      javaClass, "nullableBooleanAtEnsureBooleanAdapter"), "isTargetAdvertising")

  @Volatile
  private var constructorRef: Constructor<Purposes>? = null

  override fun toString(): String = "GeneratedJsonAdapter(Purposes)"

  override fun fromJson(reader: JsonReader): Purposes {
    var isTargetAdvertising: Boolean? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isTargetAdvertising = nullableBooleanAtEnsureBooleanAdapter.fromJson(reader)
          // A null from the qualified adapter is kept; clearing bit 0 marks the parameter as
          // supplied.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only if targeted_advertising was present; otherwise mask0 stays -1 and the defaults
    // constructor applies null.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Purposes(
          isTargetAdvertising = isTargetAdvertising
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Purposes> = this.constructorRef ?:
          Purposes::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The constructor lookup is cached in constructorRef; the final null fills the marker
      // parameter.
      return localConstructor.newInstance(
          isTargetAdvertising,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Purposes?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("targeted_advertising")
    nullableBooleanAtEnsureBooleanAdapter.toJson(writer, value.isTargetAdvertising)
    writer.endObject()
  }
}
