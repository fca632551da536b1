/*
 * Shows a multiplication question that must be answered before the host is told to go on, or
 * skipped. Two random factors are picked on first creation and saved in the instance state, so a
 * recreated screen keeps the same question and error visibility. Both the next button and the
 * keyboard's done action go through checkAnswer, which reports to the host context only when it
 * implements ParentalGateListener. A global layout listener switches the container between full
 * and wrapped height as the keyboard appears, and a layout change listener then animates its
 * vertical offset.
 */
package co.cytero.videoapp.ui.parental.gate

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.fragment.app.Fragment
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.extenstions.ViewUtils
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.isKeyboardVisible
import co.cytero.videoapp.util.resizeViewForKeyboard
import java.util.Random
import javax.inject.Inject

/**
 * Fragment showing the ParentalGate
 *
 */

class ParentalGateFragment :
    Fragment() {


    /**
     * Set in onAttach, which runs before onResume uses it.
     */
    @Inject
    lateinit var screenAnalytics: ScreenAnalytics

    /**
     * Each factor lies in 1..9 once set in onViewCreated, so the expected product lies in 1..81.
     */
    private var firstNumber: Int = 0
    private var secondNumber: Int = 0

    /**
     * All these views are bound in onCreateView, and every listener below depends on that having
     * happened first.
     */
    private lateinit var parentalGateContainer: View
    private lateinit var errorText: View
    private lateinit var challengeText: TextView
    private lateinit var skipButton: View
    private lateinit var nextButton: View
    private lateinit var challengeResult: EditText
    private lateinit var placeholderText: View


    // Keys
    private val FIRST_NUMBER_KEY = "FIRST_NUMBER_KEY"
    /**
     * These keys tie onSaveInstanceState to the restore branch in onViewCreated, so both must use
     * the same names.
     */
    private val SECOND_NUMBER_KEY = "SECOND_NUMBER_KEY"
    private val VISIBLE_ERROR_KEY = "VISIBLE_ERROR_KEY"


    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach so the injected field is set before any later
        // lifecycle step reads it.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }


    override fun onCreateAnimation(transit: Int,
                                   enter: Boolean,
                                   nextAnim: Int): Animation? {
        try {
            // A zero or unknown nextAnim makes loadAnimation throw, and the catch then falls back
            // to the default behavior.
            val animation = AnimationUtils.loadAnimation(activity, nextAnim)
            val context = context
            // The host gets animation callbacks only if it implements AnimationListener; otherwise
            // null is passed and no listener is set.
            val listener = if (context is Animation.AnimationListener) context else null
            animation.setAnimationListener(listener)
            return animation
        } catch (e: Exception) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_parental_gate, container, false)

        parentalGateContainer = ViewUtils.find(view, R.id.parentalGateContainer)
        errorText = ViewUtils.find(view, R.id.errorText)
        challengeText = ViewUtils.find(view, R.id.challengeText)
        skipButton = ViewUtils.find(view, R.id.skipButton)
        nextButton = ViewUtils.find(view, R.id.nextButton)
        challengeResult = ViewUtils.find(view, R.id.challengeResult)
        placeholderText = ViewUtils.find(view, R.id.placeholderText)


        // Manages the layout when the keyboard is shown
        view.viewTreeObserver.addOnGlobalLayoutListener {
            // With the keyboard shown the container wraps its content; otherwise it fills the
            // parent.
            val height = if (isKeyboardVisible(view)) LayoutParams.WRAP_CONTENT else LayoutParams.MATCH_PARENT
            // A relayout only on a change: each one ends in another global layout.
            if (parentalGateContainer.layoutParams.height != height) {
                parentalGateContainer.layoutParams.height = height
                parentalGateContainer.requestLayout()
            }
        }

        // Animates the layout when the keyboard is shown
        parentalGateContainer.addOnLayoutChangeListener { v: View,
                                                          _: Int,
                                                          _: Int,
                                                          _: Int,
                                                          _: Int,
                                                          _: Int,
                                                          _: Int,
                                                          _: Int,
                                                          _: Int ->

            if (v.layoutParams.height == LayoutParams.WRAP_CONTENT) {
                // resizeViewForKeyboard hands the target offset to the callback, and the container
                // animates from the root view's current translationY to it.
                resizeViewForKeyboard(v) {
                    ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, view.translationY, it).start()
                }
            } else if (v.layoutParams.height == LayoutParams.MATCH_PARENT) {
                // Back at full height, the container slides from the root view's translationY to
                // 0.
                ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, view.translationY, 0.toFloat()).start()
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState == null) {
            val rnd = Random()
            // nextInt(9) gives 0..8, so adding 1 gives 1..9; for example, 3 and 7 make an expected
            // answer of 21.
            firstNumber = rnd.nextInt(9) + 1
            secondNumber = rnd.nextInt(9) + 1
        } else {
            firstNumber = savedInstanceState.getInt(FIRST_NUMBER_KEY)
            secondNumber = savedInstanceState.getInt(SECOND_NUMBER_KEY)
            // If the key is missing, the error stays INVISIBLE.
            errorText.visibility = savedInstanceState.getInt(VISIBLE_ERROR_KEY, View.INVISIBLE)
        }
        challengeText.text = getString(R.string.parental_gate_equation_a_x_b, firstNumber, secondNumber)

        skipButton.setOnClickListener { v ->
            challengeResult.clearFocus()
            ActivityUtil.hideSoftKeyboard(activity, challengeResult)
            val activity = context as? ParentalGateListener
            // Skipping reports false to the host and clears any typed answer.
            activity?.onCompleted(v.context, false)
            challengeResult.setText("")
        }

        nextButton.setOnClickListener {
            checkAnswer()
        }

        challengeResult.setOnEditorActionListener(OnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE && !checkAnswer()) {
                // A wrong answer in portrait consumes the done action, while in landscape it is
                // passed on to the default handling.
                return@OnEditorActionListener !isLandscape()
            }
            false
        })

        // Touches on the placeholder are passed on to the answer field.
        placeholderText.setOnTouchListener { _, event -> challengeResult.onTouchEvent(event) }
    }

    /**
     * Compares the Parental Gate's answer to the correct value
     * If its a proper answer onParental gate is called and we return true
     * If the answer is wrong onParental gate isn't called and we return false
     */
    private val checkAnswer: () -> Boolean = {
        val userInputValue = challengeResult.text?.toString()?.toIntOrNull() ?: 0
        val isAnswerCorrect = firstNumber * secondNumber == userInputValue

        if (isAnswerCorrect) {
            // Input that is empty or not a number counts as 0, which never matches a product of at
            // least 1, so the error is shown; "21" against 3 and 7 is accepted.
            challengeResult.setText("")
            // The host is notified only while the view and its context still exist.
            view?.let { view -> view.context?.let {
                context ->
                ActivityUtil.hideSoftKeyboard(activity, challengeResult)
                (context as? ParentalGateListener)?.onCompleted(context, true)
            }}
        } else {
            // The error stays visible until the screen is recreated without saved state; a later
            // correct answer does not hide it.
            errorText.visibility = View.VISIBLE
        }

        isAnswerCorrect
    }

    override fun onResume() {
        super.onResume()
        screenAnalytics.trackScreen(Screen.ParentalGate)
    }
    /**
     * @return boolean True if the device is in landscape mode. False if otherwise
     */
    private fun isLandscape(): Boolean {
        // Reads the orientation at call time, so it follows rotation.
        return Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(FIRST_NUMBER_KEY, firstNumber)
        outState.putInt(SECOND_NUMBER_KEY, secondNumber)
        // Storing the raw visibility value lets the restore branch assign it back directly.
        outState.putInt(VISIBLE_ERROR_KEY, errorText.visibility)
        super.onSaveInstanceState(outState)
    }

}
