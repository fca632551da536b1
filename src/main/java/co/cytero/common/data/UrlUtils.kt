/*
 * Maps the placeholder URLs that PrepareManager writes back to a check state, and maps that state
 * to an analytics failure reason. A URL counts as CORRECT only if it is non-empty and is none of
 * the three marker strings.
 */
package co.cytero.common.data

import android.text.TextUtils
import co.cytero.core.analytics.FailedReason

object UrlUtils {
    @JvmStatic fun checkUrl(url: String?): UrlCheckState {
        // A null or empty URL is treated the same as the unplayable marker.
        return if (TextUtils.isEmpty(url)) {
            UrlCheckState.UNPLAYBLE
        } else when (url) {
            "video/private" -> {
                UrlCheckState.PRIVATE
            }
            "video/geoblocked" -> {
                UrlCheckState.GEOBLOCKING
            }
            "video/unplayable" -> {
                UrlCheckState.UNPLAYBLE
            }
            else -> {
                // Any other string, including a real stream URL, counts as playable.
                UrlCheckState.CORRECT
            }
        }
    }

    @JvmStatic fun getFailedReason(urlCheckState: UrlCheckState): FailedReason? {
        return when (urlCheckState) {
            UrlCheckState.GEOBLOCKING -> {
                FailedReason.GEOBLOCKING
            }
            UrlCheckState.PRIVATE -> {
                FailedReason.PRIVATE
            }
            UrlCheckState.UNPLAYBLE -> {
                FailedReason.UNPLAYBLE
            }
            else -> null
        }
    }
}
