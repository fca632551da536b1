/*
 * One Gson-mapped page of library videos plus a nullable hasMore flag for paging.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

class MyLibraryPage {
    @SerializedName("items")
    val items: List<VideoItem>? = null

    @SerializedName("hasMore")
    val hasMore: Boolean? = null
}
