/*
 * Wraps an AdMob AdView as a BannerViewController. The constructor builds the view from
 * BannerParams, load requests an ad only when the manifest carries an app id, and destroy releases
 * the view. Factory lets it be injected wherever a BannerViewController.Factory is needed.
 */
package tv.powr.banner.admob

import android.content.Context
import android.view.View

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import javax.inject.Inject

import tv.powr.banner.api.BannerParams
import tv.powr.banner.api.BannerViewController

/**
 * A banner from AdMob. Without an ad app id in the manifest nothing is requested and the view
 * stays empty.
 */
class AdmobBannerController(context: Context, params: BannerParams) : BannerViewController {

    private val adView = AdView(context).apply {
        // The view id is set only when the params give one; otherwise the AdView keeps its
        // default.
        params.adViewId?.let { id = it }
        adUnitId = params.adUnitId
        adSize = when (val size = params.size) {
            BannerParams.Size.Banner -> AdSize.BANNER
            BannerParams.Size.FullBanner -> AdSize.FULL_BANNER
            is BannerParams.Size.Custom -> AdSize(size.width, size.height)
        }
    }

    override val view: View
        get() = adView

    override fun load() {
        if (adView.context.hasAdAppId()) adView.loadAd(AdRequest.Builder().build())
    }

    override fun destroy() = adView.destroy()

    class Factory @Inject constructor() : BannerViewController.Factory {
        override fun create(context: Context, params: BannerParams): BannerViewController =
            AdmobBannerController(context, params)
    }
}
