@file:JvmName("JsonUtils")

package co.cytero.core.api.model.util

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

/**
 * Small readers over Gson's tree for the hand-written deserializers. Names without a suffix give
 * null for a missing or JSON-null member; names ending in "_" give a default (0, false) instead.
 * string() is for required members and throws JsonParseException when the member is missing.
 */

private fun JsonObject.member(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }

/** The member as an object, or null when it is missing or not an object. */
fun JsonObject.child(key: String): JsonObject? = member(key) as? JsonObject

/** The member as an array, or null when it is missing or not an array. */
fun JsonObject.array(key: String): JsonArray? = member(key) as? JsonArray

/** The element at index as an object, or null when the index is out of range or not an object. */
fun JsonArray.objAt(index: Int): JsonObject? = if (index in 0 until size()) get(index) as? JsonObject else null

/** A required text member; numbers and booleans are given as their text. */
fun JsonObject.string(key: String): String =
    member(key)?.asString ?: throw JsonParseException("Missing member \"$key\"")

/** An optional text member: null when it is missing, JSON null or not a primitive. */
fun JsonObject.optString(key: String): String? =
    member(key)?.takeIf { it.isJsonPrimitive }?.asString

/** An optional number member, or null when it is missing or not a number. */
fun JsonObject.int(key: String): Int? =
    member(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

/** A number member, 0 when it is missing or not a number. */
fun JsonObject.int_(key: String): Int = int(key) ?: 0

/** A boolean member, or defaultValue when it is missing or not a boolean. */
fun JsonObject.boolean(key: String, defaultValue: Boolean): Boolean =
    member(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean ?: defaultValue

/** A boolean member, false when it is missing or not a boolean. */
fun JsonObject.boolean_(key: String): Boolean = boolean(key, false)

/** The text items of an array member, or null when it is missing; non-text items are skipped. */
fun JsonObject.stringArray(key: String): List<String>? =
    array(key)?.filter { it.isJsonPrimitive }?.map { it.asString }

/** The number items of an array member as floats, or null when it is missing. */
fun JsonObject.floatList(key: String): List<Float>? =
    array(key)?.filter { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.map { it.asFloat }
