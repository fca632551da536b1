/*
 * Pulls optional required and recommended version strings from JSON; missing keys give null.
 */
package co.cytero.core.api.model

import com.google.gson.JsonObject
import java.io.Serializable

class MinAppVersion(json: JsonObject) : Serializable {
    val required = json["required"]?.asString

    val recommended = json["recommended"]?.asString
}
