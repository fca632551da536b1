/*
 * Reports whether speech recognition is available on the device, checking it once per `Impl`
 * instance and returning the same answer after that.
 */
package co.cytero.tvapp.core.data.platform

import android.content.Context
import android.speech.SpeechRecognizer

interface VoiceInputEnabledProvider {
    fun isVoiceInputEnabled(): Boolean

    class Impl(context: Context) : VoiceInputEnabledProvider {
        /**
         * Computed on first access and cached, so a later change in recognizer availability is not
         * picked up by this instance.
         */
        private val voiceInputEnabled: Boolean by lazy {
            SpeechRecognizer.isRecognitionAvailable(context)
        }

        override fun isVoiceInputEnabled(): Boolean = voiceInputEnabled
    }
}
