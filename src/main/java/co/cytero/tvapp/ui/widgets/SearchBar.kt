/*
 * Combines a leanback text field and a speech orb into one search bar that reports queries through
 * listener callbacks. Typed queries are reported when the keyboard is dismissed or the search
 * action is pressed. Spoken queries go through a SpeechRecognizer created on attach and destroyed
 * on detach. A click on the orb toggles recognition, and isRecognizing makes start and stop each
 * take effect once per session. Partial results fill the field while listening; a final result
 * ends the session, sets the text and reports it.
 */
package co.cytero.tvapp.ui.widgets

import android.Manifest
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH
import android.speech.RecognizerIntent.EXTRA_LANGUAGE
import android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL
import android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS
import android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
import android.speech.SpeechRecognizer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.SearchOrbView.Colors
import androidx.leanback.widget.SpeechOrbView

import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.videoapp.R

import java.util.Locale

class SearchBar : LinearLayout {

    /**
     * Built once and reused for every session. The language is the default locale at construction
     * time, and partial results are requested so onPartialResults fires while listening.
     */
    private val recognitionIntent: Intent = Intent(ACTION_RECOGNIZE_SPEECH)
        .putExtra(EXTRA_LANGUAGE_MODEL, LANGUAGE_MODEL_FREE_FORM)
        .putExtra(EXTRA_LANGUAGE, Locale.getDefault())
        .putExtra(EXTRA_PARTIAL_RESULTS, true)

    private val speechOrb: SpeechOrbView
    private val searchEditText: SearchEditText
    private var isRecognizing = false
    /**
     * Exists only from onAttachedToWindow onward, so starting recognition before the first attach
     * would hit an uninitialized property.
     */
    private lateinit var speechRecognizer: SpeechRecognizer

    private var searchQueryReceivedListener: SearchQueryListener? = null
    private var recognitionErrorListener: RecognitionErrorListener? = null
    private var recordAudioPermissionRequestListener: RecordAudioPermissionListener? = null
    private var speechOrbFocusListener: SpeechOrbFocusListener? = null
    private var inputFiledFocusListener: InputFieldFocusListener? = null

    /**
     * The same instance is attached at every start and detached at every stop, so later recognizer
     * callbacks do not reach it.
     */
    private val speechRecognitionListener = InnerSpeechRecognitionListener()
    private val inputMethodManager = context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Setting text only replaces the field contents and does not notify the query listener. Only
     * keyboard dismissal, the search action and final speech results do that.
     */
    var text: CharSequence
        set(value) = searchEditText.setText(value)
        get() = searchEditText.text

    fun setHint(hintRes: Int) {
        searchEditText.setHint(hintRes)
    }

    var hint: CharSequence
        set(value) = searchEditText.setHint(value)
        get() = searchEditText.hint

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        // With attachToRoot set, the layout's views become children of this bar and the returned
        // view is the bar itself, so the lookups search those new children.
        val view = LayoutInflater.from(context).inflate(R.layout.tv_search_bar, this, true)
        speechOrb = view.findViewById(R.id.speechOrb)
        searchEditText = view.findViewById(R.id.searchEditText)
        // Both are turned off so children may draw outside their own bounds and into this bar's
        // padding.
        clipChildren = false
        clipToPadding = false
    }

    /**
     * onFinishInflate runs only when this bar is inflated from XML, so every listener wiring below
     * depends on that path.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Pointing right focus at the field itself keeps a right key press from leaving the text
        // field.
        searchEditText.setNextFocusRightId(searchEditText.id)
        searchEditText.setOnKeyboardDismissListener {
            searchQueryReceivedListener?.onQueryChanged(text)
        }
        // Only the search action is consumed; returning false leaves every other editor action to
        // the default handling.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                searchQueryReceivedListener?.onQueryChanged(text)
                true
            } else false
        }
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            inputFiledFocusListener?.onFocusChanged(hasFocus)
        }
        speechOrb.setOnOrbClickedListener {
            toggleRecognition()
        }
        // Losing focus ends any active session first, so the focus listener always runs after
        // listening has stopped.
        speechOrb.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                stopRecognition()
            }
            speechOrbFocusListener?.onFocusChanged(hasFocus)
        }
    }

    private fun hideKeyboard() {
        // A flags value of 0 hides the keyboard shown for this bar's window without extra
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onDetachedFromWindow() {
        // The session is cancelled before the recognizer is destroyed, and the next attach creates
        // a fresh recognizer.
        stopRecognition()
        speechRecognizer.destroy()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
    }

    /**
     * Forwards the id to both children instead of storing it on the bar, so down from either the
     * field or the orb reaches the same target.
     */
    override fun setNextFocusDownId(nextFocusDownId: Int) {
        speechOrb.nextFocusDownId = nextFocusDownId
        searchEditText.nextFocusDownId = nextFocusDownId
    }

    fun showSpeechOrb() {
        speechOrb.show()
    }

    fun hideSpeechOrb() {
        speechOrb.hide()
    }

    fun setOrbIcon(@DrawableRes orbIcon: Int) {
        speechOrb.setOrbIcon(ContextCompat.getDrawable(context, orbIcon))
    }

    fun setRecognizingOrbColors(orbColors: Colors) {
        speechOrb.setListeningOrbColors(orbColors)
    }

    fun setNotRecognizingOrbColors(orbColors: Colors) {
        speechOrb.setNotListeningOrbColors(orbColors)
    }

    fun setNotRecognizing() {
        speechOrb.showNotListening()
    }

    fun setSearchQueryListener(listener: SearchQueryListener?) {
        searchQueryReceivedListener = listener
    }

    fun setRecognitionErrorListener(listener: RecognitionErrorListener?) {
        recognitionErrorListener = listener
    }

    fun setRecordAudioPermissionListener(listener: RecordAudioPermissionListener?) {
        recordAudioPermissionRequestListener = listener
    }

    fun setSpeechOrbFocusListener(listener: SpeechOrbFocusListener?) {
        speechOrbFocusListener = listener
    }

    fun setInputFieldFocusListener(listener: InputFieldFocusListener?) {
        inputFiledFocusListener = listener
    }

    private fun toggleRecognition() {
        if (isRecognizing) stopRecognition() else startRecognition()
    }

    private fun startRecognition() {
        if (isRecognizing) return
        // Without the permission, isRecognizing stays false and nothing starts, so a later click
        // tries again. Asking for the permission is left to the listener.
        if (isRecordAudioPermissionNotGranted()) {
            recordAudioPermissionRequestListener?.onPermissionRequest()
        } else {
            isRecognizing = true
            // Clears the field so partial results start from empty text.
            text = ""
            speechOrb.showListening()
            speechRecognizer.setRecognitionListener(speechRecognitionListener)
            speechRecognizer.startListening(recognitionIntent)
        }
    }

    private fun stopRecognition() {
        if (!isRecognizing) return
        isRecognizing = false
        speechOrb.showNotListening()
        // cancel drops any pending result, and the listener is detached afterwards.
        speechRecognizer.cancel()
        speechRecognizer.setRecognitionListener(null)
    }

    private fun isRecordAudioPermissionNotGranted() = ContextCompat.checkSelfPermission(
        context, Manifest.permission.RECORD_AUDIO
    ) != PackageManager.PERMISSION_GRANTED

    private inner class InnerSpeechRecognitionListener : RecognitionListener {

        override fun onReadyForSpeech(params: Bundle?) {
            speechOrb.showListening()
        }

        override fun onRmsChanged(rmsdB: Float) {
            // Negative levels clamp to 0; others are multiplied by RMSDB_FACTOR and truncated. For
            // example, 3.7 gives 37 and -2 gives 0.
            val soundLevel = if (rmsdB < 0) 0 else (RMSDB_FACTOR * rmsdB).toInt()
            speechOrb.setSoundLevel(soundLevel)
        }

        /**
         * The error listener is notified before the session is ended. stopRecognition returns
         * early if the session has already stopped.
         */
        override fun onError(error: Int) {
            recognitionErrorListener?.onError(error)
            stopRecognition()
        }

        /**
         * The session is closed before the text is written and reported, so the orb already shows
         * not listening when the query listener runs.
         */
        override fun onResults(results: Bundle?) {
            val recognizedText = getStableText(results)
            stopRecognition()
            searchEditText.setText(recognizedText)
            searchQueryReceivedListener?.onQueryChanged(recognizedText)
        }

        /**
         * The first list entry is shown as stable text and the last as pending text. With a single
         * entry, both are the same string.
         */
        override fun onPartialResults(partialResults: Bundle?) {
            val stableText = getStableText(partialResults)
            val pendingText = getPendingText(partialResults)
            searchEditText.updateRecognizedText(stableText, pendingText)
        }

        /**
         * First RESULTS_RECOGNITION entry (the key the platform recogniser uses), or "" when the
         * bundle or list is missing or empty.
         */
        private fun getStableText(bundle: Bundle?) =
            bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""

        /**
         * Reads the same list as getStableText but takes its last entry. Returns "" when the
         * bundle, list or entries are missing.
         */
        private fun getPendingText(bundle: Bundle?) =
            bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.lastOrNull() ?: ""

        /**
         * Ignored method implementations
         */
        override fun onBeginningOfSpeech() = Unit
        override fun onBufferReceived(buffer: ByteArray?) = Unit
        override fun onEndOfSpeech() = Unit
        override fun onEvent(eventType: Int, params: Bundle?) = Unit
    }

    /**
     * Receives either the field text or the recognized text. The same query can arrive more than
     * once, for example on dismissal after a search action.
     */
    fun interface SearchQueryListener {
        fun onQueryChanged(query: CharSequence)
    }

    fun interface RecognitionErrorListener {
        fun onError(code: Int)
    }

    /**
     * Called in place of starting recognition when RECORD_AUDIO is not granted.
     */
    fun interface RecordAudioPermissionListener {
        fun onPermissionRequest()
    }

    fun interface SpeechOrbFocusListener {
        fun onFocusChanged(hasFocus: Boolean)
    }

    fun interface InputFieldFocusListener {
        fun onFocusChanged(hasFocus: Boolean)
    }

    companion object {
        //adjust level to match RMS factor
        private const val RMSDB_FACTOR = 10
    }
}
