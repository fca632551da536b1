/*
 * Empty-state view that takes its root but reads nothing from it.
 */
package co.cytero.videoapp.ui.viewmodel.mute.empty

import android.view.ViewGroup

class MutedListEmptyView(root: ViewGroup) : MutedListEmpty.View
