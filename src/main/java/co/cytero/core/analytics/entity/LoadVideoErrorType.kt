package co.cytero.core.analytics.entity

/**
 * Why loading a video's play URL failed; [code] is the reason the playback "failed" event carries
 * (the same codes as FailedReason, plus a missing bundle).
 */
enum class LoadVideoErrorType(val code: Int) {
    Unavailable(1),
    GeoBlocked(2),
    RequiresBundle(4)
}
