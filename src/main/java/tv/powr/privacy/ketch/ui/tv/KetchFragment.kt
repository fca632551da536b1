/*
 * Shows a QR image loaded from the consent URL that the view model emits, with a spinner while
 * that URL is loading. The fragment injects its view-model factory on attach and binds its views
 * in onViewCreated. It subscribes to view state in onStart and clears that subscription in onStop,
 * so updates reach the views only while the fragment is started. An error state closes the screen
 * through back navigation.
 */
package tv.powr.privacy.ketch.ui.tv

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class KetchFragment : Fragment(R.layout.tv_fragment_ketch) {

    @Inject
    lateinit var factory: KetchViewModel.Factory

    private val viewModel: KetchViewModel by viewModels { factory }

    private lateinit var qr: ImageView
    private lateinit var qrProgress: ProgressBar

    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        // Injects before viewModel is first read, because the lazy delegate needs factory.
        KetchComponentHolder.init()
            .inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        qr = view.findViewById(R.id.qr)
        qrProgress = view.findViewById(R.id.qr_progress_bar)
    }

    /**
     * Glide fetches the image with an Accept header that allows any type.
     */
    private fun createUrlWithHeaders(url: String): GlideUrl {
        return GlideUrl(
            url, LazyHeaders.Builder()
                .addHeader("Accept", "*/*")
                .build()
        )
    }

    override fun onStart() {
        super.onStart()
        disposables += viewModel.state.subscribe { state ->
            state.url?.let {
                Glide.with(this)
                    .load(createUrlWithHeaders(state.url))
                    .into(qr)
            }
            qrProgress.setVisible(state.isLoading)
            // An error state means no config was available, so backing out leaves the screen.
            if (state.isError) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        view?.requestFocus()
    }

    override fun onStop() {
        // clear keeps the container usable for the next onStart, while dispose in onDestroy ends
        // it for good.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        fun newInstance(): KetchFragment {
            return KetchFragment()
        }
    }
}
