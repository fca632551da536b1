package tv.powr.core.data.playback.url

/**
 * A macro that play, ad and artwork URLs may carry; [token] is the text replaced in the URL.
 */
enum class UrlPlaceholder(val token: String) {
    ChannelId("[CHANNEL_ID]"),
    ChannelIdLowerCased("[CHANNEL_ID_LC]"),
    ChannelName("[CHANNEL_NAME]"),
    VideoUid("[VIDEO_UID]"),
    VideoTitle("[VIDEO_TITLE]"),
    VideoDescription("[VIDEO_DESCRIPTION]"),
    VideoCategory("[VIDEO_CATEGORY]"),
    VideoDuration("[VIDEO_DURATION]"),
    VideoExternalId("[VIDEO_EXTERNAL_ID]"),
    IabCategory("[IAB_CATEGORY]"),
    SeriesTitle("[SERIES_TITLE]"),
    SeriesDescription("[SERIES_DESCRIPTION]"),
    UserId("[USER_ID]"),
    Gdpr("[GDPR]"),
    GdprConsent("[GDPR_CONSENT]"),
    UsPrivacy("[US_PRIVACY]"),
    Microsite("[MICROSITE]"),
    AppVersion("[APP_VERSION]"),
    Platform("[PLATFORM]"),
    ScreenWidth("[SCREEN_WIDTH]"),
    ScreenHeight("[SCREEN_HEIGHT]"),
    CacheBuster("[CACHEBUSTER]"),
}
