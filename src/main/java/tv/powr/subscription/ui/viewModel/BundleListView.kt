/*
 * Drives the bundle subscription screen inside the given parent, switching its views among
 * loading, content, error and empty states for the BundleList.View contract. Items go to a
 * BundleCompositeAdapter, and row taps are passed through the adapter's callback into
 * onItemClicked for subscribers. Fields look up their views when the object is built, before init
 * wires the RecyclerView. setPrivacy builds the clickable privacy title text from an annotated
 * string resource.
 */
package tv.powr.subscription.ui.viewModel

import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.viewmodel.bundles.BundleItemViewData
import co.cytero.tvapp.ui.viewmodel.bundles.BundleList
import co.cytero.videoapp.R
import co.cytero.videoapp.util.UrlSpan

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import tv.powr.subscription.ui.adapter.BundleCompositeAdapter

class BundleListView(
  private val parent: ViewGroup
): BundleList.View {


  private val list = parent.find<RecyclerView>(R.id.subscriptionsRecyclerView)
  private val progress = parent.find<View>(R.id.loadingView)
  private val title = parent.find<TextView>(R.id.fragmentTitleView)
  private val privacyTitle = parent.find<TextView>(R.id.privacyTitle)
  private val privacyMessage = parent.find<TextView>(R.id.privacyMessage)
  private val emptyBundlesView = parent.find<View>(R.id.emptyBundlesView)
  private val error = parent.find<TextView>(R.id.errorMessage)
  private val backButton = parent.find<ImageButton>(R.id.back_button)
  private val actionBar: View = parent.find(R.id.fakeActionBar)
  /**
   * lazy delays building the adapter until init assigns it to the list, and the lambda reads
   * onItemClicked only when a row is tapped, by which time every field is initialized.
   */
  private val adapter by lazy { BundleCompositeAdapter{item -> onItemClicked.onNext(item)} }

  /**
   * Observable.empty completes at once without emitting, so subscribers to retry get no values
   * from this view.
   */
  override val retry: Observable<Unit> = Observable.empty()
  /**
   * A PublishSubject passes only clicks made after a subscriber joins; earlier clicks are not
   * replayed.
   */
  override val onItemClicked = PublishSubject.create<BundleItemViewData>()

  init {
    list.layoutManager = LinearLayoutManager(
      parent.context,
      LinearLayoutManager.VERTICAL,
      false
    )
    DividerItemDecoration(
      parent.context,
      DividerItemDecoration.VERTICAL
    ).apply {
      // The non-null assertion throws if the divider drawable cannot be loaded, stopping
      // construction.
      val drawable = ContextCompat.getDrawable(parent.context, R.drawable.divider)!!
      setDrawable(drawable)
      list.addItemDecoration(this)
    }
    list.adapter = adapter
  }

  override fun showContentState(items: List<BundleItemViewData>) {
    progress.setVisible(false)
    emptyBundlesView.setVisible(false)
    adapter.submitList(items)
    error.setVisible(false)
    backButton.setVisible(true)
    list.setVisible(true)
    title.setVisible(true)
    privacyMessage.setVisible(true)
    privacyTitle.setVisible(true)
    actionBar.setVisible(true)
  }

  /**
   * Only the spinner, empty view, error text and list contents change here; the list, title, back
   * button, privacy texts and action bar keep whatever visibility the previous state call left.
   */
  override fun showProgressState() {
    progress.setVisible(true)
    emptyBundlesView.setVisible(false)
    adapter.submitList(emptyList())
    error.setVisible(false)
  }

  /**
   * The list stays visible but holds an empty list, so the error text appears alongside the header
   * views.
   */
  override fun showErrorState() {
    progress.setVisible(false)
    emptyBundlesView.setVisible(false)
    adapter.submitList(emptyList())
    error.setVisible(true)
    backButton.setVisible(true)
    list.setVisible(true)
    title.setVisible(true)
    privacyMessage.setVisible(true)
    privacyTitle.setVisible(true)
    actionBar.setVisible(true)
  }

  override fun showEmptyState() {
    progress.setVisible(false)
    emptyBundlesView.setVisible(true)
    adapter.submitList(emptyList())
    error.setVisible(false)
    backButton.setVisible(true)
    list.setVisible(true)
    title.setVisible(true)
    privacyMessage.setVisible(true)
    privacyTitle.setVisible(true)
    actionBar.setVisible(true)
  }

  override fun setTitle(text: String) {
    title.text = text
  }

  override fun setPrivacy(privacyUrl: String, termsUrl: String, message: String) {
    val linkColor = ContextCompat.getColor(parent.context, R.color.accent2)
    // The cast needs the resource to carry markup such as annotation tags; a plain resource string
    // comes back as String and the cast fails.
    val text = parent.context.getText(R.string.confirm_privacy_title) as SpannedString
    val spannableString = SpannableString(text)
    // Span offsets are read from the original text and applied to the copy, which holds the same
    // characters, so they line up. For example, an annotation with key link and value
    // privacyPolicy spanning characters 10 to 24 gets UrlSpan(privacyUrl) and the accent colour
    // over 10 to 24; other values are ignored.
    text.getSpans(0, text.length, Annotation::class.java)
      .filter { it.key == "link" }
      .forEach { annotation ->
        when (annotation.value) {
          "termsOfServices" -> {
            spannableString.setSpan(
              UrlSpan(termsUrl),
              text.getSpanStart(annotation), text.getSpanEnd(annotation),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
              ForegroundColorSpan(linkColor),
              text.getSpanStart(annotation),
              text.getSpanEnd(annotation),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
          }
          "privacyPolicy" -> {
            spannableString.setSpan(
              UrlSpan(privacyUrl),
              text.getSpanStart(annotation), text.getSpanEnd(annotation),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
              ForegroundColorSpan(linkColor),
              text.getSpanStart(annotation),
              text.getSpanEnd(annotation),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
          }
        }
      }
    // Spans cannot be tapped without LinkMovementMethod, and the ViewCompat call makes them
    // reachable for accessibility services.
    privacyTitle.movementMethod = LinkMovementMethod.getInstance()
    ViewCompat.enableAccessibleClickableSpanSupport(privacyTitle)
    privacyTitle.text = spannableString
    privacyMessage.text = message
  }

  override fun smoothScrollToPosition(index: Int) {
    // Jumps straight to the index through scrollToPosition, with no animated scroll.
    list.scrollToPosition(index)
  }


}
