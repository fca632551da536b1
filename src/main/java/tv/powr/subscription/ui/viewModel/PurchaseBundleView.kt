/*
 * Shows the shared loading indicator as soon as the view is built and hides it again in destroy.
 * Both purchase success and purchase failure are reported as short toasts in the parent's context.
 */
package tv.powr.subscription.ui.viewModel

import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.viewmodel.bundles.PurchaseBundle
import co.cytero.videoapp.R

class PurchaseBundleView(
  private val parent: ViewGroup
): PurchaseBundle.View {

  private val progress = parent.find<View>(R.id.loadingView)

  init {
    progress.setVisible(true)
  }

  override fun showSuccessMessage(message: String) {
    Toast.makeText(
      parent.context,
      message,
      Toast.LENGTH_SHORT
    ).show()
  }

  override fun showFailedMessage(message: String) {
    Toast.makeText(
      parent.context,
      message,
      Toast.LENGTH_SHORT
    ).show()
  }

  override fun destroy() {
    progress.setVisible(false)
  }


}
