/*
 * Immutable row model for one quality option in the dialog.
 */
package co.cytero.videoapp.ui.viewmodel.playback.settings.quality

import co.cytero.core.data.playback.quality.Quality

data class QualityViewData(
    val quality: Quality,
    val title: String,
    val selected: Boolean
)
