/*
 * Wraps a series' raw id string so it can be parcelled.
 */
package co.cytero.core.data.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SeriesId(val value: String) : Parcelable
