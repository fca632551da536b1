package co.cytero.core.data.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The series an episode belongs to.
 */
@Parcelize
data class SeriesInfoEntity(
    val id: SeriesId,
    val title: String,
    val description: String?
) : Parcelable
