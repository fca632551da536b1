/*
 * Maps each analytics screen to two strings: a slash-prefixed page path from toPage and a readable
 * action label from toAction. Fixed screens are singleton objects returning constant strings,
 * while screens tied to content are data classes whose private ids are put into the page path and
 * whose titles go into the action label. ProfileEdit and Search group related singleton screens
 * under sealed subclasses. Callers only read the two strings, so no call order or shared state is
 * involved.
 */
package co.cytero.core.analytics.core

import android.net.Uri

/**
 * Analytics screens
 *
 */
sealed class Screen {
    /**
     * Ids are inserted verbatim with no escaping; for example ChannelDetails("News", "42") yields
     * "/details/channels/42". Only InAppUrl encodes its value before building the path.
     */
    abstract fun toPage(): String

    /**
     * Parameterized screens append their title after " - ", so ChannelDetails("News", "42") yields
     * "Channel Details - News"; a title that is empty still leaves the trailing " - ".
     */
    abstract fun toAction(): String

    /**
     * Singleton screens hold no state, so every call returns the same pair of constants.
     */
    object Welcome : Screen() {
        override fun toPage(): String = "/welcome"

        override fun toAction(): String = "Welcome"
    }

    object Login : Screen() {
        override fun toPage(): String = "/login"

        override fun toAction(): String = "Email Login"
    }

    object Signup : Screen() {
        override fun toPage(): String = "/signup"

        override fun toAction(): String = "Email Signup"
    }

    object ForgotPassword : Screen() {
        override fun toPage(): String = "/resetpassword"

        override fun toAction(): String = "Reset Password"
    }

    object ResetPasswordRequired : Screen() {
        override fun toPage(): String = "/reset_password_required"

        override fun toAction(): String = "Reset Password Required"
    }

    object ResetPasswordRequested : Screen() {
        override fun toPage(): String = "/resetpasswordrequested"

        override fun toAction(): String = "Reset Password Requested"
    }

    object SecondScreenLogin : Screen() {
        override fun toPage(): String = "/secondscreenlogin"

        override fun toAction(): String = "Second Screen Login"
    }

    object ParentalGate : Screen() {
        override fun toPage(): String = "/parental_gate"

        override fun toAction(): String = "Parental Gate"
    }

    object Subscription : Screen() {
        override fun toPage(): String = "/subscribe"

        override fun toAction(): String = "Subscribe"
    }

    object ConfirmSubscription : Screen() {
        override fun toPage(): String = "/subscribe/confirm"

        override fun toAction(): String = "Confirm Subscription"
    }

    object Profile : Screen() {
        override fun toPage(): String = "/profile"

        override fun toAction(): String = "Profile"
    }

    object Settings : Screen() {
        override fun toPage(): String = "/settings"

        override fun toAction(): String = "Settings"
    }

    object Downloads : Screen() {
        override fun toPage(): String = "/downloads"

        override fun toAction(): String = "Downloads"
    }

    object MutedList : Screen() {
        override fun toPage(): String = "/mutelist"

        override fun toAction(): String = "Mute List"
    }

    object MyLibrary : Screen() {
        override fun toPage(): String = "/library"

        override fun toAction(): String = "Library"
    }

    /**
     * Each edit screen's page sits under "/profile/", which keeps them beside Profile's "/profile"
     * page.
     */
    sealed class ProfileEdit : Screen() {
        object Details : ProfileEdit() {
            override fun toPage(): String = "/profile/edit"

            override fun toAction(): String = "Edit Profile"
        }

        object Name : ProfileEdit() {
            override fun toPage(): String = "/profile/editname"

            override fun toAction(): String = "Edit Name"
        }

        object Email : ProfileEdit() {
            override fun toPage(): String = "/profile/editemail"

            override fun toAction(): String = "Edit Email"
        }

        object Password : ProfileEdit() {
            override fun toPage(): String = "/profile/editpassword"

            override fun toAction(): String = "Edit Password"
        }
    }

    sealed class Playback : Screen() {
        /**
         * The fields are private, so these two methods are the only way to read them. Data class
         * equality compares title, id and channelId, so two Movie values with the same ids but
         * different titles are not equal.
         */
        data class Movie(private val title: String, private val id: String, private val channelId: String) : Screen() {
            override fun toPage(): String = "/playback/channels/$channelId/movies/$id"

            override fun toAction(): String = "Watch Movie - $title"
        }

        /**
         * The page nests channel, series and episode ids in that order. The action joins both
         * titles, so seriesTitle "Show" with title "Pilot" gives "Watch Episode - Show - Pilot".
         */
        data class Episode(
            private val title: String,
            private val id: String,
            private val channelId: String,
            private val seriesId: String,
            private val seriesTitle: String
        ) : Screen() {
            override fun toPage(): String = "/playback/channels/$channelId/series/$seriesId/episodes/$id"

            override fun toAction(): String = "Watch Episode - $seriesTitle - $title"
        }

        /**
         * Uses the same "live" path segment as LiveEventFuture and LiveEventEnd, but under
         * "/playback" rather than "/details".
         */
        data class LiveEvent(private val title: String, private val id: String, private val channelId: String) : Screen() {
            override fun toPage(): String = "/playback/channels/$channelId/live/$id"

            override fun toAction(): String = "Watch Live Event - $title"
        }

        /**
         * Shares the action text "Watch Video - title" with PlaylistVideo, so only the page path
         * tells a channel video from a playlist video.
         */
        data class ChannelVideo(private val title: String, private val id: String, private val channelId: String) : Screen() {
            override fun toPage(): String = "/playback/channels/$channelId/videos/$id"

            override fun toAction(): String = "Watch Video - $title"
        }

        /**
         * Keyed by playlistId instead of channelId, giving
         * "/playback/playlists/{playlistId}/videos/{id}".
         */
        data class PlaylistVideo(private val title: String, private val id: String, private val playlistId: String) : Screen() {
            override fun toPage(): String = "/playback/playlists/$playlistId/videos/$id"

            override fun toAction(): String = "Watch Video - $title"
        }
    }

    /**
     * Only the id reaches the page; the title appears in the action alone.
     */
    data class DiscoverCategory(private val title: String, private val id: String) : Screen() {
        override fun toPage(): String = "/discover/$id"

        override fun toAction(): String = "Discover - $title"
    }

    data class Directory(private val title: String, private val id: String) : Screen() {
        override fun toPage(): String = "/details/directory/$id"

        override fun toAction(): String = "Directory - $title"
    }

    data class ChannelDetails(private val title: String, private val id: String) : Screen() {
        override fun toPage(): String = "/details/channels/$id"

        override fun toAction(): String = "Channel Details - $title"
    }

    /**
     * Series, movie and video details all share the "/details/channels/{channelId}" prefix and
     * differ only in the following segment.
     */
    data class SeriesInfo(private val title: String, private val id: String, private val channelId: String) : Screen() {
        override fun toPage(): String = "/details/channels/$channelId/series/$id"

        override fun toAction(): String = "Series Details - $title"
    }

    data class MovieInfo(private val title: String, private val id: String, private val channelId: String) : Screen() {
        override fun toPage(): String = "/details/channels/$channelId/movies/$id"

        override fun toAction(): String = "Movie Details - $title"
    }

    /**
     * Produces the same action text as PlaylistVideoInfo; the two differ only in the page path.
     */
    data class VideoInfo(private val title: String, private val id: String, private val channelId: String) : Screen() {
        override fun toPage(): String = "/details/channels/$channelId/videos/$id"

        override fun toAction(): String = "Video Info - $title"
    }

    /**
     * The trailing "/future" segment, like "/ended" in LiveEventEnd, is the only difference
     * between the two pages for the same event.
     */
    data class LiveEventFuture(private val title: String, private val id: String, private val channelId: String) : Screen() {
        override fun toPage(): String = "/details/channels/$channelId/live/$id/future"

        override fun toAction(): String = "Live Event in Future - $title"
    }

    data class LiveEventEnd(private val title: String, private val id: String, private val channelId: String) : Screen() {
        override fun toPage(): String = "/details/channels/$channelId/live/$id/ended"

        override fun toAction(): String = "Live Event Ended - $title"
    }

    data class PlaylistVideoInfo(private val title: String, private val id: String, private val playlistId: String) : Screen() {
        override fun toPage(): String = "/details/playlists/$playlistId/videos/$id"

        override fun toAction(): String = "Video Info - $title"
    }

    data class InAppUrl(private val url: String) : Screen() {
        override fun toPage(): String {
            return "/in_app_url/${Uri.encode(url, "utf-8")}"
        }

        /**
         * The action uses the raw url without encoding, so it can contain slashes and query
         * characters.
         */
        override fun toAction(): String = "In-app URL - $url"
    }

    /**
     * The page is keyed by assetId alone; the title is used only in the action.
     */
    data class LiveSchedule(private val title: String, private val assetId: String) : Screen() {
        override fun toPage(): String = "/live-schedule/$assetId"

        override fun toAction(): String = "Live Schedule - $title"
    }

    object Epg : Screen() {
        override fun toPage(): String = "/epg"

        override fun toAction(): String = "Live Guide"
    }

    /**
     * Every search page sits under "/search/". LiveEvents uses the shorter segment "events" in
     * both its page and its action.
     */
    sealed class Search : Screen() {
        object Movies : Search() {
            override fun toPage(): String = "/search/movies"

            override fun toAction(): String = "Search movies"
        }

        object Series : Search() {
            override fun toPage(): String = "/search/series"

            override fun toAction(): String = "Search series"
        }

        object Episodes : Search() {
            override fun toPage(): String = "/search/episodes"

            override fun toAction(): String = "Search episodes"
        }

        object Videos : Search() {
            override fun toPage(): String = "/search/videos"

            override fun toAction(): String = "Search videos"
        }

        object LiveEvents : Search() {
            override fun toPage(): String = "/search/events"

            override fun toAction(): String = "Search events"
        }
    }
}
