/*
 * Picks the card presenter for the discover screen by `Card.Type`. SERIES and MOVIE get poster
 * cards and every other type gets featured cards. Each new presenter is cached under its type and
 * reused on later calls.
 */
package co.cytero.tvapp.presenters

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import co.cytero.tvapp.models.Card

class DiscoverPresenterSelector(private val onLongClick: (Card) -> Unit = {}) : PresenterSelector() {

    // One presenter per card type, created on first request and kept for the selector's lifetime.
    private val presenters: MutableMap<Card.Type, Presenter> = LinkedHashMap()

    override fun getPresenter(item: Any): Presenter {
        return when (item) {
            is Card -> {
                val presenter: Presenter? = presenters[item.type]
                // A miss builds a fresh presenter, so SERIES and MOVIE end up with separate
                // `PosterCardPresenter` instances. Any item that is not a `Card` throws instead.
                presenter ?: when (item.type) {
                    Card.Type.SERIES,
                    Card.Type.MOVIE -> PosterCardPresenter(onLongClick)
                    else -> FeaturedCardPresenter(onLongClick)
                }.also { newPresenter ->
                    if (!presenters.containsValue(newPresenter)) {
                        presenters[item.type] = newPresenter
                    }
                }
            }
            else -> throw RuntimeException("The PresenterSelector only supports data items of type ${Card::class.java.name}")
        }
    }
}
