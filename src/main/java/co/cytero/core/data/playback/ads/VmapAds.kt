/*
 * Carries an ad schedule either as a URL or as inline XML.
 */
package co.cytero.core.data.playback.ads

sealed class VmapAds {
    data class Url(val url: String) : VmapAds()

    data class Xml(val xml: String) : VmapAds()
}
