package co.cytero.videoapp.paywall.domain.entities

/**
 * Length of a subscription's free trial: value in units of unit ("days", ...). An empty unit
 * means the subscription has no trial.
 */
data class TrialDuration(
    val value: Int,
    val unit: String
)
