/*
 * Parcelable argument variants carrying bundle ids. AdsFree holds only a list. Product adds
 * product ids, an optional recommended id, a playable id and optional metadata.
 */
package co.cytero.core.ui.viewmodel.bundles

import android.os.Parcelable
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.PlayableId
import kotlinx.parcelize.Parcelize

sealed class BundleArgs : Parcelable {
    @Parcelize
    data class AdsFree(
        val bundleIds: List<BundleId>
    ) : BundleArgs(), Parcelable

    @Parcelize
    data class Product(
        val bundleIds: List<BundleId>,
        val recommendedBundleId: BundleId?,
        val productIds: List<BundleId>,
        val playableId: PlayableId,
        val metadata: ContentMetadata?
    ) : BundleArgs(), Parcelable
}
