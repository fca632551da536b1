package co.cytero.videoapp.paywall.domain.entities

/**
 * One line of the paywall's perk list: the free trial of the subscription, or a feature the
 * funnel names.
 */
sealed class Perk {

    data class Trial(val duration: Int, val unit: String) : Perk()

    data class Default(val title: String) : Perk()
}
