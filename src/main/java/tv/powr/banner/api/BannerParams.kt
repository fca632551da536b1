/*
 * Describes a banner request: an optional view id, an ad unit id, and a fixed or custom size.
 */
package tv.powr.banner.api

class BannerParams @JvmOverloads constructor(val adViewId: Int? = null, val adUnitId: String, val size: Size) {

    sealed class Size {
        object Banner : Size()
        object FullBanner : Size()

        data class Custom(val width: Int, val height: Int) : Size()
    }

}
