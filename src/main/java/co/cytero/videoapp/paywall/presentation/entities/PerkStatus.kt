/*
 * Marks each paywall perk title as shown normally or highlighted, with both variants exposing the
 * same title.
 */
package co.cytero.videoapp.paywall.presentation.entities

sealed class PerkStatus(open val title: String) {

    data class Normal(override val title: String) : PerkStatus(title)

    data class Highlighted(override val title: String) : PerkStatus(title)
}
