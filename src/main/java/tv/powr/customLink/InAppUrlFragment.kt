/*
 * Shows a custom link's URL in a WebView with JavaScript off. newInstance stores the URL in the
 * arguments; onInit builds a component from it, binds the views, then subscribes to the view
 * model's url and state streams. The WebView client reports load start, visible page and
 * main-frame errors to the view model, whose state picks which of the progress bar, error text and
 * WebView is shown.
 */
package tv.powr.customLink

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.os.bundleOf

import co.cytero.core.BaseFragment
import co.cytero.core.util.FragmentHolder
import co.cytero.di.AppComponent
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.remote.config.model.CustomLink

import io.reactivex.disposables.Disposable

import kotlin.properties.Delegates

import tv.powr.customLink.di.InAppUrlComponent
import tv.powr.customLink.di.InAppUrlDependency
import tv.powr.customLink.viewModel.InAppUrlState
import tv.powr.customLink.viewModel.InAppUrlViewModel

class InAppUrlFragment :
        BaseFragment(R.layout.fragment_in_app_custom_link) {

    /**
     * These views are set in initViews; reading them earlier throws an IllegalStateException.
     */
    private var webView: WebView by Delegates.notNull()
    private var progress: ProgressBar by Delegates.notNull()
    private var errorMessage: TextView by Delegates.notNull()
    private var landscapeActionBar: ViewGroup by Delegates.notNull()

    override fun onInit(view: View, fragmentHolder: FragmentHolder, component: AppComponent): Disposable {
        // requireNotNull throws if the fragment was created without the URL argument that
        // newInstance puts in.
        val component =
                InAppUrlComponent.Default.Factory.create(
                        component as InAppUrlDependency,
                        fragmentHolder,
                        requireNotNull(requireArguments().getString(URL))
                ).apply {
                    // Views are bound before subscribing because the url and state callbacks write
                    // to these views.
                    val viewModel = this.provideInAppUrlViewModel()
                    initViews(view, viewModel)
                    observeState(viewModel)
                }

        return component
    }

    private fun initViews(view: View, viewModel: InAppUrlViewModel) {
        webView = view.find(R.id.web_view)
        progress = view.find(R.id.progress)
        errorMessage = view.find(R.id.error)
        landscapeActionBar = view.find(R.id.landscape_action_bar)

        webView.apply {
            settings.javaScriptEnabled = false
            webViewClient = ProgressWebViewClient(viewModel)
        }

        // The landscape action bar is visible only in landscape orientation;
        // onConfigurationChanged repeats this check on rotation.
        landscapeActionBar.setVisible(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun observeState(viewModel: InAppUrlViewModel) {
        viewModel.plusAssign(viewModel.url.subscribeNoErrors {
            webView.loadUrl(it)

        })
        viewModel.plusAssign(viewModel.state.subscribeNoErrors {
            // For Loading, Error or Loaded exactly one of the progress bar, error text and WebView
            // is visible.
            progress.setVisible(it is InAppUrlState.Loading)

            errorMessage.setVisible(it is InAppUrlState.Error)
            webView.setVisible(it is InAppUrlState.Loaded)
            if (it is InAppUrlState.Error) {
                errorMessage.setText(it.message)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        landscapeActionBar.setVisible(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    companion object {

        private const val URL = "custom_link"

        @JvmStatic
        fun newInstance(customLink: CustomLink): InAppUrlFragment {
            val args = bundleOf(
                    URL to customLink.url
            )
            return InAppUrlFragment().apply {
                arguments = args
            }
        }

    }

    /**
     * Routes every link tap through handleUri and turns WebView callbacks into view-model events.
     */
    private class ProgressWebViewClient(private val viewModel: InAppUrlViewModel) : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning true means the WebView never follows a link by itself, and a request
            // without a URL is dropped.
            handleUri(request?.url ?: return true, view)
            return true
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url ?: return true
            handleUri(Uri.parse(url), view)
            return true
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Only main-frame failures count, so a broken sub-resource such as an image does not
            // replace the page with the error view.
            if (request?.isForMainFrame == true) {
                viewModel.onReceivedError()
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            viewModel.onReceivedError()
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            if (request?.isForMainFrame == true) {
                viewModel.onReceivedError()
            }
        }

        /**
         * Marks the page as loaded once its new content becomes visible, not when every resource
         * has finished.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            viewModel.onPageLoaded()
        }

        // HTTPS links stay in the WebView, anything else is handed to another app
        private fun handleUri(uri: Uri, view: WebView?) {
            // Only HTTPS links reach onPageLoadingStarted and the WebView; an http link goes to
            // the chooser like any other scheme.
            if (URLUtil.isHttpsUrl(uri.toString())) {
                viewModel.onPageLoadingStarted()
                view?.loadUrl(uri.toString())
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                view?.context?.startActivity(Intent.createChooser(intent, null))
            }
        }
    }
}
