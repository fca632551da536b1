package co.cytero.videoapp.ads

/**
 * The ad states AdsManager publishes to the players.
 */
enum class AdsState {
    IDLE,
    LOADING,
    LOADED,
    CONTENT_PAUSE_REQUESTED,
    CONTENT_RESUME_REQUESTED,
    CONTENT_AND_ADS_COMPLETED,
    FORCE_STOPPED
}

/**
 * Screen events that stop running ads.
 */
enum class UIEvent {
    VIDEO_CHANGED,
    BACK_PRESSED,
    ACTIVITY_DESTROYED
}
