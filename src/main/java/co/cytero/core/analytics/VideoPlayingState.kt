package co.cytero.core.analytics

/**
 * Where the current video is in its playback, as AnalyticsHelper follows it.
 */
internal enum class VideoPlayingState {
    IDLE,
    INITIALIZED,
    PLAYING,
    PAUSED
}

/**
 * The furthest stage reached for the current video, in order: each stage is reported once.
 */
internal enum class VideoAction {
    IDLE,
    VIDEO_SKIP,
    VIDEO_VIEW,
    VIDEO_80_WATCHED,
    VIDEO_COMPLETED
}
