/*
 * Wraps the key string; Parcelize lets it travel in Android bundles.
 */
package co.cytero.core.data.chat

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SecretChatKey(val value: String) : Parcelable
