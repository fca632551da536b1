package co.cytero.core.api.model

/**
 * What the IMA ads code reads from the video that ads are requested for.
 */
interface ImaVideoItem {
    /** False for items that never carry ads (live events, ad slots). */
    val isAdsCompatible: Boolean

    /** The title used in logs and ad requests. */
    val itemsTitle: String?
}
