/*
 * Holds a resolution value together with the title displayed for it.
 */
package co.cytero.tvapp.ui.viewmodel.quality.viewdata

data class QualityViewData(val resolution: Int, val title: String)
