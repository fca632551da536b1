/*
 * Root view of the bundle screens that hands one ViewGroup to the list and purchase views it
 * creates, so all of them look up ids in the same layout. A new child view is built on every
 * create call. Back-button clicks are exposed as onBackPressed, and showAuthScreen opens the email
 * sign-in activity from the activity that activityHolder holds.
 */
package tv.powr.subscription.ui.viewModel

import android.view.ViewGroup
import android.widget.ImageButton

import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.find
import co.cytero.tvapp.ui.viewmodel.bundles.BundleList
import co.cytero.tvapp.ui.viewmodel.bundles.PurchaseBundle
import co.cytero.tvapp.ui.viewmodel.bundles.RootBundle
import co.cytero.videoapp.R
import co.cytero.videoapp.emailAuth.EmailAuthActivity
import co.cytero.videoapp.emailAuth.EmailAuthParameters

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable

class RootBundleView(
  private val view: ViewGroup,
  private val activityHolder: ActivityHolder
): RootBundle.View {

  private val backButton: ImageButton = view.find(R.id.back_button)
  override val onBackPressed: Observable<Unit> = backButton.clicks()

  override fun createBundleListView(): BundleList.View = BundleListView(view)

  override fun createPurchaseBundleView(): PurchaseBundle.View = PurchaseBundleView(view)

  override fun showAuthScreen(code: Int, withSkipButton: Boolean) {
    // The code passed in and the withSkipButton flag go to EmailAuthParameters together with a
    // fixed true flag and the "from_subscription" source tag.
    EmailAuthActivity.start(activityHolder.activity, EmailAuthParameters(
      true,
      withSkipButton,
      "from_subscription",
      code
    ))
  }

}
