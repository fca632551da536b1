package co.cytero.tvapp.ui.viewmodel.epg.viewdata

/**
 * A program row of the fullscreen overlay: status is "On now" or "Next".
 */
data class ProgramViewData(
    val status: String,
    val title: String,
    val duration: String
)
