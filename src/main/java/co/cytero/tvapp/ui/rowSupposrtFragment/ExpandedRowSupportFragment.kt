/*
 * Keeps rows always expanded: any collapse request reaches the parent as an expand.
 */
package co.cytero.tvapp.ui.rowSupposrtFragment

import androidx.leanback.app.RowsSupportFragment

open class ExpandedRowSupportFragment : RowsSupportFragment() {

    override fun setExpand(expand: Boolean) {
        super.setExpand(true)
    }
}
