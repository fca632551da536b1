/*
 * Shows a paywall screen that fills a title, price text, buy label and perk rows from the view
 * model, loops a raw-resource background video while the fragment is resumed, and reports the
 * outcome to the hosting activity. onViewCreated binds the views and subscribes to four streams:
 * purchase status, paywall data, the visibility subject and navigation actions. All four
 * subscriptions live in one CompositeDisposable that onDestroyView clears. onResume and onPause
 * push true and false into the visibility subject, which builds or releases the ExoPlayer. A
 * completed purchase reports RESULT_OK and a close reports RESULT_CANCELED through
 * IPayWallActivity, and only when the host implements it.
 */
package co.cytero.videoapp.paywall.presentation.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import co.cytero.common.presentation.models.PresentationPurchaseStatus
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.ViewUtils
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.paywall.di.PayWallComponentFactory
import co.cytero.videoapp.paywall.presentation.entities.PayWallViewData
import co.cytero.videoapp.paywall.presentation.entities.PerkStatus
import co.cytero.videoapp.paywall.presentation.ui.activity.IPayWallActivity
import co.cytero.videoapp.paywall.presentation.ui.view.PayWallPerkView
import co.cytero.videoapp.paywall.presentation.viewmodel.PayWallViewModel
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.util.unsafeLazy
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

@Deprecated(message = "Not supported")
class PayWallFragment : BaseFragment() {

  companion object {
    /**
     * Both sizes are in dp and are passed through ViewUtils.toDp with the context before being
     * used as pixels.
     */
    private const val PERK_LEFT_PADDING = 16
    private const val PERK_BOTTOM_MARGIN = 64

    fun newIntent(): PayWallFragment = PayWallFragment()
  }

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  // Emits whether the fragment is resumed; drives the background video playback.
  private val visibility = BehaviorSubject.create<Boolean>()
  /**
   * Built on first access, which happens in onViewCreated, after onAttach has injected
   * viewModelFactory. Touching it earlier would hit an uninitialized lateinit.
   */
  private val viewModel by unsafeLazy {
    ViewModelProvider(this, viewModelFactory).get(PayWallViewModel::class.java)
  }

  private val compositeDisposable = CompositeDisposable()
  /**
   * Non-null only from a true visibility emission until the next false one.
   */
  private var player: Player? = null
  private lateinit var buyButton: Button
  private lateinit var closeButton: ImageView
  private lateinit var perksContainer: ViewGroup
  private lateinit var scrollableContentContainer: ViewGroup
  private lateinit var titleView: TextView
  private lateinit var priceDescription: TextView
  private lateinit var playerView: PlayerView
  private lateinit var progressView: View

  override fun onAttach(context: Context) {
    // Injection runs before super.onAttach, so viewModelFactory is set before any lifecycle code
    // can reach the view model.
    PayWallComponentFactory.getInstance()
        .payWallSubcomponentBuilder()
        .build()
        .inject(this)
    super.onAttach(context)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_pay_wall, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    closeButton = view.findViewById(R.id.closeButton)
    buyButton = view.findViewById(R.id.buyButton)
    perksContainer = view.findViewById(R.id.perksContainer)
    scrollableContentContainer = view.findViewById(R.id.scrollableContentContainer)
    titleView = view.findViewById(R.id.titleView)
    priceDescription = view.findViewById(R.id.priceDescription)
    progressView = view.findViewById(R.id.progress)
    playerView = view.findViewById(R.id.playerView)

    closeButton.setOnClickListener {
      viewModel.onCloseClicked()
    }
    buyButton.setOnClickListener {
      // requireActivity throws if the fragment is detached when the click is handled.
      viewModel.buy(ActivityHolder.Impl(requireActivity()))
    }

    // Initiated shows progress and disables both buttons. Failed and Cancelled re-enable them.
    // Completed leaves them disabled while the host handles RESULT_OK.
    compositeDisposable.add(viewModel.purchaseStatus
        .subscribe({
          when (it) {
            is PresentationPurchaseStatus.Initiated -> {
              showLoadingProgress()
              setButtonsEnabledState(false)
            }
            else -> {
              hideLoadingProgress()
              when (it) {
                is PresentationPurchaseStatus.Completed -> {
                  AlertHelper.toast(this, it.message)
                  getPayWallActivity()?.onPayWallResult(Activity.RESULT_OK)
                }
                is PresentationPurchaseStatus.Failed -> {
                  setButtonsEnabledState(true)
                  AlertHelper.toast(this, it.message)
                }
                is PresentationPurchaseStatus.Cancelled -> {
                  setButtonsEnabledState(true)
                }
                is PresentationPurchaseStatus.Initiated -> Unit
              }
            }
          }
        })
    )

    compositeDisposable.add(viewModel.payWallViewData
        .subscribe(::onSubscriptionInfoReceived)
    )

    // BehaviorSubject replays its latest value, so the subscription on a recreated view
    // immediately gets the last resumed or paused state.
    compositeDisposable.add(visibility
        .subscribeNoErrors {
          if (it) {
            showBackgroundVideo(R.raw.paywall)
          } else {
            // Releasing and detaching on pause frees the player. Each resume builds a new one
            // instead of reusing it.
            player?.release()
            player = null
            playerView.setPlayer(null)
          }
        }
    )

    compositeDisposable.add(viewModel.navigationAction
        .subscribe {
          when (it) {
            is PayWallViewModel.NavigationAction.Close -> {
              getPayWallActivity()?.onPayWallResult(Activity.RESULT_CANCELED)
            }
          }
        }
    )
  }

  override fun getLoadingProgressView(): View = progressView

  private fun setButtonsEnabledState(isEnabled: Boolean) {
    closeButton.isEnabled = isEnabled
    buyButton.isEnabled = isEnabled
  }

  private fun onSubscriptionInfoReceived(payWallViewData: PayWallViewData) {
    titleView.text = payWallViewData.title
    priceDescription.text = payWallViewData.priceDescription
    buyButton.text = payWallViewData.buyButtonTitle

    addPerkViews(payWallViewData.perks)
    AnimUtil.showWithFade(buyButton)
  }

  private fun showBackgroundVideo(@RawRes rawResId: Int) {
    // Returns early when detached; otherwise requireContext below would throw.
    context ?: return
    // Passing 0 removes the container's background resource.
    scrollableContentContainer.setBackgroundResource(0)
    val uri = RawResourceDataSource.buildRawResourceUri(rawResId)
    val player = ExoPlayer.Builder(requireContext()).build().apply {
      // Starts at position 0, and REPEAT_MODE_ALL loops the single item forever.
      setMediaItem(MediaItem.fromUri(uri), 0L)
      repeatMode = Player.REPEAT_MODE_ALL
    }
    playerView.player = player
    player.prepare()
    player.play()
    this.player = player
  }

  override fun onResume() {
    super.onResume()
    visibility.onNext(true)
  }

  override fun onPause() {
    super.onPause()
    visibility.onNext(false)
  }

  private fun addPerkViews(perks: List<PerkStatus>) {
    // Clearing first makes a second emission of view data replace the rows rather than append to
    // them. For example, three perks emitted twice leaves three rows, not six.
    perksContainer.removeAllViews()
    val context = requireContext()
    perks.forEach {
      val perkView = PayWallPerkView(context)
      // Only Highlighted perks call setHighlighted(true); other perks keep the view's default
      // state.
      if (it is PerkStatus.Highlighted) {
        perkView.setHighlighted(true)
      }
      perkView.title = it.title
      perkView.setPadding(ViewUtils.toDp(PERK_LEFT_PADDING, context), 0, 0, 0)
      perkView.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
      ).apply {
        // Every row gets the bottom margin, including the last one.
        setMargins(0, 0, 0, ViewUtils.toDp(PERK_BOTTOM_MARGIN, context))
      }
      perksContainer.addView(perkView)
    }
  }

  /**
   * Returns null when the host activity does not implement IPayWallActivity, so the result calls
   * above do nothing.
   */
  private fun getPayWallActivity() = activity as? IPayWallActivity

  override fun onDestroyView() {
    // clear() rather than dispose() keeps the container usable, so the next onViewCreated can add
    // subscriptions again. The player needs no release here because onPause has already sent false
    // before the view is destroyed.
    compositeDisposable.clear()
    super.onDestroyView()
  }
}
