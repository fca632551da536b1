package co.cytero.videoapp.ui.parental.gate

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import co.cytero.core.BaseActivity
import co.cytero.core.CoreApplication
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session

/**
 * Base for screens that show a parental gate over android.R.id.content. Subclasses get the outcome
 * through onParentalGateCompleted with the request code they passed in.
 */
abstract class ParentalGateActivity :
        BaseActivity(),
        ParentalGateListener,
        Animation.AnimationListener {

    companion object {
        private val PARAMS_KEY = "parental_gate_params_key"
        private val REQUEST_CODE_KEY = "parental_gate_request_code_key"
        private val FRAGMENT_TAG = "parental_gate_fragment_tag"
        private val BACK_STACK_NAME = "parental_gate_back_stack"
    }

    private var mParams: Settings? = null
    private var mIsCompleted: Boolean? = null
    private var requestCode: Int = 0
    private var isParentalGateAnimation: Boolean = false

    abstract fun onParentalGateCompleted(isCompleted: Boolean, requestCode: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The settings and request code are restored so that a gate reopened by the fragment
            // manager can still close and report after recreation.
            mParams = savedInstanceState.getParcelable<Parcelable>(PARAMS_KEY) as? Settings
            // Falls back to the current value, which is 0 until a gate has been opened.
            requestCode = savedInstanceState.getInt(REQUEST_CODE_KEY, requestCode)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mParams?.let { outState.putParcelable(PARAMS_KEY, it) }
        outState.putInt(REQUEST_CODE_KEY, requestCode)
        super.onSaveInstanceState(outState)
    }

    private val isParentalGateEnabled: Boolean
        get() = CoreApplication.config.settings.parentalGateEnabled

    fun openParentalGateScreen(requestCode: Int) {
        openParentalGateScreen(requestCode, null, Settings())
    }

    fun openParentalGateScreen(requestCode: Int, savedInstanceState: Bundle?) {
        openParentalGateScreen(requestCode, savedInstanceState, Settings())
    }

    fun openParentalGateScreen(requestCode: Int,
                               savedInstanceState: Bundle?,
                               params: Settings) {


        // check previously added fragment
        if (hasParentalGateFragment()) {
            // Only one gate at a time. A second request is logged and dropped, and its request
            // code gets no callback.
            DPLog.e(Exception("this fragment added"))
            return
        }

        // The gate is bypassed when it is disabled or the session is not anonymous, and success is
        // reported at once.
        if (!isParentalGateEnabled || !Session.getInstance().isAnonymous) {
            onParentalGateCompleted(true, requestCode)
            return
        }

        this.requestCode = requestCode
        mParams = params

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        // Neither flag set means no custom animations at all. A 0 id leaves that direction without
        // an animation.
        if (params.isStartAnim && params.isFinishAnim) {
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.slide_out_down)
        } else if (params.isStartAnim && !params.isFinishAnim) {
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, 0, 0)
        } else if (!params.isStartAnim && params.isFinishAnim) {
            transaction.setCustomAnimations(0, 0, R.anim.slide_in_down, R.anim.slide_out_down)
        }

        // After recreation the fragment manager restores the fragment and its back stack entry
        // itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = ParentalGateFragment()
            transaction.add(android.R.id.content, fragment, FRAGMENT_TAG)
                    .addToBackStack(BACK_STACK_NAME)
                    .commit()
        }

    }

    private fun hasParentalGateFragment(): Boolean {
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) != null
    }

    private fun findFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
    }

    private fun closeScreen(isCompleted: Boolean) {

        // No settings means no gate is open or the result was already delivered, so nothing is
        // closed or reported.
        val params = mParams ?: return
        val fragment = findFragment()
        if (fragment == null || !fragment.isAdded) {
            return
        }

        if (params.isCloseScreenForCompleted && isCompleted ||
                params.isCloseScreenForSkip && !isCompleted) {
            // Inclusive pop removes the gate entry and any entries added above it.
            supportFragmentManager.popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        if (params.isCallbackAfterAnim) {
            // The result is held until onAnimationEnd, which the fragment wires to this activity
            // through its animation listener.
            mIsCompleted = isCompleted
        } else {
            onParentalGateCompleted(isCompleted, requestCode)
            clearData()
        }

    }

    override fun onBackPressed() {
        // Back closes the gate only when its entry is topmost, and counts as a skip.
        if (hasParentalGateFragmentOnTopBackStack()) {
            closeScreen(false)
        } else {
            super.onBackPressed()
        }
    }

    fun hasParentalGateFragmentOnTopBackStack(): Boolean {
        var result = false


        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        if (backStackEntryCount > 0) {
            result = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).name == BACK_STACK_NAME
        }

        return result
    }

    private fun clearData() {
        mParams = null
        mIsCompleted = null
        requestCode = 0
    }

    override fun onCompleted(context: Context, isCompleted: Boolean) {
        closeScreen(isCompleted)
    }

    override fun onAnimationEnd(animation: Animation?) {
        isParentalGateAnimation = false

        // Enter animations also end here, but with no stored result they are ignored.
        val isCompleted = mIsCompleted ?: return
        onParentalGateCompleted(isCompleted, requestCode)
        clearData()
    }

    override fun onAnimationStart(animation: Animation?) {
        isParentalGateAnimation = true
    }

    override fun onAnimationRepeat(animation: Animation?) {
        //no need implement
    }

}
