/*
 * Gson-mapped response pairing a schedule id with its list of event video items.
 */
package tv.powr.liveschedule.data.api

import co.cytero.core.api.model.VideoItem

import com.google.gson.annotations.SerializedName

class ApiLiveSchedule(
    @SerializedName("id")
    val id: String,
    @SerializedName("events")
    val events: List<VideoItem>
)
