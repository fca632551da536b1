package co.cytero.tvapp.models

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import co.cytero.core.api.model.Channel

/**
 * A leanback ListRow built from a CardRow; channel is the row's channel, null for the featured row.
 */
class CardListRow(
    headerItem: HeaderItem,
    adapter: ObjectAdapter,
    val cardRow: CardRow,
    @JvmField val channel: Channel?
) : ListRow(headerItem, adapter)
