/*
 * A playlist's id and title, usable as a parcelable video group.
 */
package co.cytero.core.data.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PlaylistInfoEntity(
    override val id: PlaylistId,
    override val title: String
) : Parcelable, VideoGroupEntity
