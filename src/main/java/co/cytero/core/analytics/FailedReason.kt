package co.cytero.core.analytics

/**
 * Why a video could not play; [code] is the reason the playback "failed" event carries.
 */
enum class FailedReason(val code: Int) {
    UNPLAYBLE(1),
    GEOBLOCKING(2),
    PRIVATE(3)
}
