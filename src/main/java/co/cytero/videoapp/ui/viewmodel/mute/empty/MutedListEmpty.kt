/*
 * Marker contracts for the empty muted-list state; neither interface declares members.
 */
package co.cytero.videoapp.ui.viewmodel.mute.empty

object MutedListEmpty {

    interface ViewModel : tv.powr.arch.ViewModel

    interface View
}
