/*
 * Holds how often the paywall appears on startup, with a constructor default of 1.
 */
package co.cytero.videoapp.remote.config.model

import com.google.gson.annotations.SerializedName

data class RemotePayWallConfiguration(

    @SerializedName("appearanceOnStartUpFrequency")
    val appearanceOnStartUpFrequency: Int = 1
)
