/*
 * Converts ConsentStatus to and from a JSON object whose only known key is purposes, handing the
 * nested value to the Purposes adapter. Unknown keys are skipped. A bit mask records whether
 * purposes appeared, choosing between the direct constructor and the synthetic defaults
 * constructor. toJson always writes the purposes key.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConsentStatusJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentStatus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("purposes")

  private val purposesAdapter: JsonAdapter<Purposes> = moshi.adapter(Purposes::class.java,
      emptySet(), "purposes")

  @Volatile
  private var constructorRef: Constructor<ConsentStatus>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ConsentStatus)"

  override fun fromJson(reader: JsonReader): ConsentStatus {
    var purposes: Purposes? = null
    // Starts with every bit set, meaning purposes uses its default unless the key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          purposes = purposesAdapter.fromJson(reader)
          // A null result is kept as-is since the property is nullable; clearing bit 0 marks the
          // parameter as supplied, even for an explicit JSON null.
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
    // Equal only when the purposes key was present; a missing key leaves mask0 at -1 and takes the
    // reflective path.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ConsentStatus(
          purposes = purposes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ConsentStatus> = this.constructorRef ?:
          ConsentStatus::class.java.getDeclaredConstructor(Purposes::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Mask -1 keeps bit 0 set, so the constructor uses the declared default for purposes; the
      // final null fills the marker parameter.
      return localConstructor.newInstance(
          purposes,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ConsentStatus?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("purposes")
    purposesAdapter.toJson(writer, value.purposes)
    writer.endObject()
  }
}
