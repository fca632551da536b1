/*
 * Shows a consent page in a WebView and passes its events to a KetchViewModel, which owns the
 * state. The view model is built lazily from injected services and the KetchConfig argument, so
 * injection in onAttach must happen before the view model is first used. Link clicks, load
 * progress and JavaScript callbacks go into the view model. Its openUrl, state and close streams
 * come back and are subscribed only between onStart and onStop. The page reaches a JavaScript
 * bridge named androidListener, which forwards close, US privacy and consent string updates.
 */
package tv.powr.privacy.ketch.ui.mobile

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewCompat
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import com.pelrotec.common.ads.AdsPrivacyService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tv.powr.common.AppSetIdService
import tv.powr.privacy.ketch.data.KetchStorage
import tv.powr.privacy.ketch.domain.KetchConfig

class KetchFragment : Fragment() {

    /**
     * Cleared in onStop so subscriptions last only while the fragment is started, and disposed for
     * good in onDestroy.
     */
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var storage: KetchStorage

    @Inject
    lateinit var adsPrivacyService: AdsPrivacyService

    @Inject
    lateinit var appSetIdService: AppSetIdService

    @Inject
    lateinit var schedulers: SchedulersSet

    /**
     * Lives as long as the fragment instance. Only its listener is replaced with each new view,
     * and the listener is cleared in onDestroyView.
     */
    private val jsBridge: KetchJsBridge by lazy { KetchJsBridge() }

    private val viewModel: KetchViewModel by viewModels {
        // Runs on first access, after onAttach has injected the fields. A missing CONFIG argument
        // throws here.
        val config = requireNotNull(requireArguments().getParcelable<KetchConfig>(CONFIG))

        KetchViewModel.Factory(
            storage,
            config,
            adsPrivacyService,
            appSetIdService,
            schedulers
        )
    }

    private lateinit var progress: ProgressBar
    private lateinit var webView: WebView

    override fun onAttach(context: Context) {
        // Fills the lateinit fields before the view model factory or any callback reads them.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_ketch, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webview)
        progress = view.findViewById(R.id.progress)

        with(webView) {
            // JavaScript must be on for the bridge to work, while content and file access stay off
            // for the page.
            settings.apply {
                javaScriptEnabled = true
                allowContentAccess = false
                allowFileAccess = false
            }
            webViewClient = object : WebViewClientCompat() {
                // Links are handed to the view model instead of loading inside the web view.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    viewModel.onLinkClicked(request.url)
                    // Returning true stops the WebView from loading the URL itself.
                    return true
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    viewModel.onPageStartedLoading()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Loading counts as finished once the page has actually been drawn.
                    val runnable = object : WebViewCompat.VisualStateCallback {
                        override fun onComplete(requestId: Long) {
                            // Only the callback posted with this request id ends the loading
                            // state.
                            if (requestId == LOADING_FINISHED) {
                                viewModel.onPageFinishedLoading()
                            }
                        }
                    }
                    // onComplete fires once the drawn content reflects the page as it was when
                    // this callback was posted.
                    WebViewCompat.postVisualStateCallback(
                        view,
                        LOADING_FINISHED,
                        runnable
                    )
                }
            }

            jsBridge.listener = object : KetchJsBridge.Listener {
                override fun onClose() {
                    // Both the close and setConsent statuses arrive here and are treated as
                    // consent.
                    viewModel.onConsent()
                }

                override fun onUsPrivacyUpdate(usPrivacyString: String?) {
                    viewModel.onUsPrivacyUpdate(usPrivacyString)
                }

                override fun onConsentStringUpdate(consentString: String?) {
                    viewModel.onConsentStringUpdate(consentString)
                }
            }

            // Only methods marked @JavascriptInterface can be called from the page through this
            // name.
            addJavascriptInterface(jsBridge, JS_BRIDGE_NAME)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each requested URI is opened by an external activity on the main thread.
        disposables += viewModel.openUrl
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uri ->
                val activity = activity ?: return@subscribe
                // Skips the launch when the activity is going away for good, but still launches
                // during a configuration change.
                if (activity.isFinishing && !activity.isChangingConfigurations) {
                    return@subscribe
                }
                // Any failure to start the activity, such as no app that handles the URI, is
                // swallowed.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW).setData(uri))
                } catch (e: Exception) {
                    // Noop.
                }
            }

        disposables += viewModel.state.subscribe { viewState ->
            val pageUrl = viewState.pageUrl
            if (pageUrl != null) {
                // Comparing against the current URL keeps a repeated emission of the same pageUrl
                // from reloading the page.
                if (webView.originalUrl != pageUrl) {
                    webView.loadUrl(pageUrl)
                }
            }
            progress.setVisible(viewState.isLoading)
        }

        disposables += viewModel.close.subscribe {
            // Closing goes through the back dispatcher, as if the user had pressed back.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onStop() {
        // clear, unlike dispose, leaves the container usable for the next onStart.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, JavaScript calls from the page do nothing until a new view sets the listener
        // again.
        jsBridge.listener = null
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The WebView calls these methods on a background thread, so the listener callbacks also run
     * off the main thread.
     */
    private class KetchJsBridge {
        var listener: Listener? = null

        @JavascriptInterface
        fun hideExperience(status: String?) {
            if (status == null) return
            // The match ignores case, so "CLOSE" or "setconsent" also close, and any other status
            // is ignored.
            if (status.equals(CLOSE, true) ||
                status.equals(SET_CONSENT, true)
            ) {
                listener?.onClose()
            }
        }

        @JavascriptInterface
        fun usprivacy_updated(ccpaString: String?) {
            // Forwards the string as given, including null.
            listener?.onUsPrivacyUpdate(ccpaString)
        }

        @JavascriptInterface
        fun tcf_updated(tcfString: String?) {
            // Forwards the string as given, including null.
            listener?.onConsentStringUpdate(tcfString)
        }

        interface Listener {
            fun onClose()
            fun onUsPrivacyUpdate(usPrivacyString: String?)
            fun onConsentStringUpdate(consentString: String?)
        }
    }

    companion object {
        private const val TAG = "KetchFragment"

        private const val CLOSE = "close"
        private const val SET_CONSENT = "setConsent"
        private const val CONFIG = "ketch_config"
        private const val JS_BRIDGE_NAME = "androidListener"
        /**
         * Request id passed to postVisualStateCallback and checked in onComplete.
         */
        private const val LOADING_FINISHED = 0L

        @JvmStatic
        fun newInstance(config: KetchConfig) = KetchFragment().apply {
            // Keeping the config in the arguments lets it survive fragment recreation, where the
            // view model factory reads it back.
            arguments = bundleOf(
                CONFIG to config
            )
        }
    }
}
