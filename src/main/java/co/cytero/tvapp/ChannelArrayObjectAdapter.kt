package co.cytero.tvapp

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.PresenterSelector
import co.cytero.core.api.model.Channel
import co.cytero.tvapp.models.Card

/**
 * The cards of one channel row. Binding the row's last card asks for the channel's next page;
 * rows without a channel (featured) do not page.
 */
class ChannelArrayObjectAdapter(
    presenterSelector: PresenterSelector,
    private val channel: Channel?,
    private val loadMore: LoadMore
) : ArrayObjectAdapter(presenterSelector) {

    fun interface LoadMore {
        fun loadMore(channel: Channel)
    }

    override fun get(index: Int): Any? {
        if (channel != null && index == size() - 1) loadMore.loadMore(channel)
        return super.get(index)
    }

    /**
     * Cards are the same item when they show the same type and item uid, and unchanged when
     * their title and thumbnail are.
     */
    class DiffUtil : DiffCallback<Card>() {
        override fun areItemsTheSame(oldItem: Card, newItem: Card): Boolean =
            oldItem.type == newItem.type && oldItem.uid() == newItem.uid()

        override fun areContentsTheSame(oldItem: Card, newItem: Card): Boolean =
            oldItem.title == newItem.title && oldItem.thumbnail == newItem.thumbnail

        private fun Card.uid() = (video ?: movie ?: series ?: episode)?.uid

        companion object {
            @JvmField
            val instance = DiffUtil()
        }
    }
}
