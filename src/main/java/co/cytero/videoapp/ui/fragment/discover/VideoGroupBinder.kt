package co.cytero.videoapp.ui.fragment.discover

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.disposables.CompositeDisposable

/**
 * Binds one group of the discover screen (featured, playlists, a channel shelf) to its view
 * holder. viewType tells the adapter which holder the group needs.
 */
abstract class VideoGroupBinder(val viewType: Int) {

    /**
     * Subscriptions of the current bind; cleared when the holder is unbound.
     */
    protected val disposables = CompositeDisposable()

    abstract fun bind(vh: RecyclerView.ViewHolder, discoveryCallbacks: InnerDiscoveryCallbacks)

    open fun unbind(vh: RecyclerView.ViewHolder) {
        disposables.clear()
    }
}
