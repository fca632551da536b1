/*
 * Shows the brand-styled loading-row layout as a fragment.
 */
package co.cytero.tvapp.ui.loading

import co.cytero.tvapp.ui.brand.BaseBrandFragment
import co.cytero.videoapp.R

class LoadingFragment : BaseBrandFragment(R.layout.tv_list_item_loading_row)
