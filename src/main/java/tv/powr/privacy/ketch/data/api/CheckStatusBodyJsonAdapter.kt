/*
 * Reads and writes CheckStatusBody as a JSON object with keys propertyCode, environmentCode and
 * identities. The strings go through a String adapter and identities goes through the Identities
 * adapter, both taken from the same Moshi instance. fromJson accepts keys in any order, skips
 * unknown keys and throws on explicit nulls. It tracks in a bit mask whether environmentCode was
 * seen, and that mask picks between the plain constructor and Kotlin's synthetic defaults
 * constructor, which fills in the default environment. toJson always writes all three keys.
 */
package tv.powr.privacy.ketch.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CheckStatusBodyJsonAdapter(moshi: Moshi) : JsonAdapter<CheckStatusBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("propertyCode",
      "environmentCode", "identities")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "propertyCode")

  private val identitiesAdapter: JsonAdapter<Identities> = moshi.adapter(Identities::class.java,
      emptySet(), "identities")

  /**
   * Holds the defaults constructor after its first reflective lookup so later reads skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<CheckStatusBody>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CheckStatusBody)"

  override fun fromJson(reader: JsonReader): CheckStatusBody {
    var propertyCode: String? = null
    var environmentCode: String? = null
    var identities: Identities? = null
    // Bit i set means constructor parameter i takes its default; starting at -1 sets every bit
    // until a defaulted field is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> propertyCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("propertyCode",
              "propertyCode", reader)

        1 -> {
          environmentCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("environmentCode",
              "environmentCode", reader)

          // Clears bit 1 because environmentCode is the second parameter: -1 and 0xfffffffd gives
          // 0xfffffffd, so the default is not applied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> identities = identitiesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identities",
              "identities", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when environmentCode was present; if that key was absent mask0 stays -1 and the
    // reflective path applies the default, while a missing propertyCode or identities throws on
    // either path.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CheckStatusBody(
          propertyCode = propertyCode ?: throw Util.missingProperty("propertyCode", "propertyCode",
              reader),
          environmentCode = environmentCode!!,
          identities = identities ?: throw Util.missingProperty("identities", "identities", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CheckStatusBody> = this.constructorRef ?:
          CheckStatusBody::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Identities::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // @Volatile publishes the cached reference to other threads; two concurrent first calls
        // may both look it up, storing equivalent constructors.
        this.constructorRef = it
      }
      // environmentCode may still be null here because its mask bit tells the constructor to
      // ignore it; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          propertyCode ?: throw Util.missingProperty("propertyCode", "propertyCode", reader),
          environmentCode,
          identities ?: throw Util.missingProperty("identities", "identities", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: CheckStatusBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("propertyCode")
    stringAdapter.toJson(writer, value.propertyCode)
    writer.name("environmentCode")
    stringAdapter.toJson(writer, value.environmentCode)
    writer.name("identities")
    identitiesAdapter.toJson(writer, value.identities)
    writer.endObject()
  }
}
