/*
 * Plain holder for a category's _id, uid and name, all nullable.
 */
package co.cytero.core.api.model

class LiveChannelCategory {
    var _id: String? = null
    val uid: String? = null
    var name: String? = null
}
