/*
 * Sets up a button that opens this app's store listing, hiding the button when nothing installed
 * can handle the store link.
 */
@file:JvmName("ExtKt")

package tv.powr.forceUpdate

import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import co.cytero.extenstions.ViewUtils

private fun AppCompatActivity.appMarketIntent() =
    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}"))

/**
 * An empty result means startActivity would throw ActivityNotFoundException.
 */
private fun AppCompatActivity.isIntentSafe(intent: Intent) =
    packageManager.queryIntentActivities(intent, 0).isNotEmpty()

fun AppCompatActivity.setupForceUpdateButton(button: Button) {
    val intent = appMarketIntent()
    ViewUtils.setVisible(button, isIntentSafe(intent))
    // Clicks are not checked again; only the visibility set above guards this call.
    button.setOnClickListener {
        startActivity(intent)
    }
}
