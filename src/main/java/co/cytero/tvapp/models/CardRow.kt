package co.cytero.tvapp.models

/**
 * The cards of one browse row under its title.
 */
class CardRow(val title: String) {
    var cards: List<Card> = emptyList()
}
