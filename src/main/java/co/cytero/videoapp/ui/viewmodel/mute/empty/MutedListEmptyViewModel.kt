/*
 * Empty-state view model; all ViewModel behaviour is delegated to a fresh BaseViewModel.
 */
package co.cytero.videoapp.ui.viewmodel.mute.empty

import tv.powr.arch.BaseViewModel
import tv.powr.arch.ViewModel

class MutedListEmptyViewModel(
        view: MutedListEmpty.View
) : MutedListEmpty.ViewModel, ViewModel by BaseViewModel()
