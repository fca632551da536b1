package co.cytero.core.ui

import android.content.Intent

/**
 * A fragment that wants the results its activity receives (BaseActivity forwards them).
 */
interface ActivityResultCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
