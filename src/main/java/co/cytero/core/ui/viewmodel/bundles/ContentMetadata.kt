/*
 * Holds an optional title, and is both Parcelable and Serializable.
 */
package co.cytero.core.ui.viewmodel.bundles

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ContentMetadata(val title: String?): Parcelable, Serializable
