/*
 * Serializable Gson model of consumer settings, read from JSON sections such as general, privacy,
 * layout, ads, perms and geofencing. Besides the plain fields, it offers lookups. Menu items come
 * from the layout section, and the permission checks fall back to fixed defaults when perms is
 * absent.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.LinkedList

class Consumer : Serializable {
    @SerializedName("general")
    var consumerConfiguration: ConsumerConfiguration? = null
        private set

    @SerializedName("privacy")
    var privacy: Privacy? = null
        private set

    @SerializedName("layout")
    private val leftMenu: LeftMenu? = null

    @SerializedName("funnel")
    var funnel: Funnel? = null

    @SerializedName("ads")
    var adsConfig: AdsConfig? = null

    @SerializedName("perms")
    var permissions: Permissions? = null

    @SerializedName("searchOptions")
    var searchOptions: SearchOptions? = null

    @SerializedName("geofencing")
    var geofencing: ArrayList<Geofencing>? = null

    @SerializedName("minAppVersions")
    var minAppVersion: MinAppVersion? = null


    fun getLeftMenuItems(): LinkedList<LeftMenuItem> {
        // Returns a new empty list when the layout section is missing, so callers need no null
        // check.
        return leftMenu?.getItems() ?: LinkedList<LeftMenuItem>()
    }

    fun findDirectoryItem() = findItemOfType("directory")


    fun findDiscoverItem() = findItemOfType("discover")

    fun isWatchLaterEnabled() = permissions?.watchLaterEnabled ?: false

    // Comments are enabled unless the permissions explicitly hide them
    fun isCommentsEnabled() = permissions?.hideComments != true

    private fun findItemOfType(type: String): LeftMenuItem? {
        // Searching the reversed list returns the last menu item of the given type when several
        // items share it.
        return getLeftMenuItems().reversed().find {
            type == it.getType()
        }
    }
}
