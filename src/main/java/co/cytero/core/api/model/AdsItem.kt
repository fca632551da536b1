package co.cytero.core.api.model

/**
 * Where ads for a video are requested from: an ad server ("doubleclick", "springserve",
 * "freewheel", "ast", "spotx") and whether it answers with a VMAP schedule or a single VAST ad.
 */
interface AdsItem {
    /** The ad server's name, which picks the ad URL builder. */
    val source: String

    val isVmap: Boolean

    val isVast: Boolean
}
