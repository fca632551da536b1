/*
 * Routes string lookups through an interface backed by Android Resources, with each call
 * forwarding directly, so an unknown id fails as Resources does.
 */
package co.cytero.core.data.platform

import android.content.res.Resources

interface StringResources {

    fun getString(id: Int): String

    fun getString(id: Int, vararg args: Any?): String

    fun getStrings(id: Int): List<String>

    class Impl(
            private val resources: Resources
    ) : StringResources {

        override fun getString(id: Int): String {
            return resources.getString(id)
        }

        override fun getString(id: Int, vararg args: Any?): String {
            // The spread operator passes each vararg as a separate format argument rather than as
            // one array.
            return resources.getString(id, *args)
        }

        override fun getStrings(id: Int): List<String> {
            return resources.getStringArray(id).toList()
        }
    }
}
