/*
 * Callback a paywall host implements to close with a result code.
 */
package co.cytero.videoapp.paywall.presentation.ui.activity

@Deprecated("Not supported")
interface IPayWallActivity {

    fun onPayWallResult(result: Int)
}
