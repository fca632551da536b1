/*
 * Makes DiscoverViewModel instances that share the injected lock icon service.
 */
package co.cytero.videoapp.ui.fragment.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.funnel.lock.ILockIconService

/**
 * Builds the DiscoverViewModel that DiscoverFragment asks its ViewModelProvider for.
 */
class DiscoverViewModelFactory(
    private val lockIconService: ILockIconService
) : ViewModelProvider.Factory {

    /**
     * Whatever class is asked for, this returns a DiscoverViewModel; the unchecked cast fails at
     * the caller if a different class was requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DiscoverViewModel(lockIconService) as T
}
