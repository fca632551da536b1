/*
 * Diffs settings menu items: two items are the same item only if they are equal, and their
 * contents match when their titles match.
 */
package co.cytero.tvapp.ui.settings

import androidx.leanback.widget.DiffCallback

class SettingDiffCallback : DiffCallback<SettingsViewModel.MenuItem>() {

    override fun areItemsTheSame(oldItem: SettingsViewModel.MenuItem, newItem: SettingsViewModel.MenuItem) =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: SettingsViewModel.MenuItem, newItem: SettingsViewModel.MenuItem) =
        oldItem.title == newItem.title
}
