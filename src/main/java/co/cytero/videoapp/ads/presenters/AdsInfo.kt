package co.cytero.videoapp.ads.presenters

import java.util.Locale

/**
 * One IMA ads request: an ad tag URL, or an ads response IMA reads instead of fetching it.
 */
abstract class AdsInfo {

    /**
     * PlaylistItem ads play in place of a playlist item, with no content after them.
     */
    enum class Type { Video, PlaylistItem }

    var type: Type = Type.Video

    abstract val adTagUrl: String

    open val adsResponse: String? = null

    override fun toString(): String = "${javaClass.simpleName}[type=$type, adTagUrl=$adTagUrl]"
}

/**
 * A VMAP schedule at [adTagUrl]: the ad server says when the breaks are.
 */
class VmapAdsInfo(override val adTagUrl: String) : AdsInfo()

/**
 * A single VAST ad at [vastUrl]. Without offsets it plays before the content; with offsets
 * (seconds; under one means the start) it plays at each of them, through a VMAP response.
 */
class VastAdsInfo(private val vastUrl: String, offsets: List<Float>) : AdsInfo() {

    override val adTagUrl: String = if (offsets.isEmpty()) vastUrl else ""

    override val adsResponse: String? = offsets.takeIf { it.isNotEmpty() }?.let { breaks ->
        breaks.joinToString(
            separator = "",
            prefix = "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">",
            postfix = "</vmap:VMAP>"
        ) { offset ->
            val seconds = offset.toLong()
            val timeOffset = if (offset < 1f) "start"
            else "%02d:%02d:%02d.000".format(Locale.ROOT, seconds / 3600, seconds % 3600 / 60, seconds % 60)
            "<vmap:AdBreak timeOffset=\"$timeOffset\" breakType=\"linear\">" +
                "<vmap:AdSource allowMultipleAds=\"false\" followRedirects=\"true\">" +
                "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[$vastUrl]]></vmap:AdTagURI>" +
                "</vmap:AdSource></vmap:AdBreak>"
        }
    }
}
