package co.cytero.videoapp.ui.parental.gate

import android.content.Context

/**
 * Host of a [ParentalGateFragment]: told whether the grown-up challenge was answered (true) or
 * skipped (false).
 */
interface ParentalGateListener {

    fun onCompleted(context: Context, isCompleted: Boolean)
}
