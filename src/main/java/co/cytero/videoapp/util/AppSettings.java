/*
 * Serves app settings through static getters that read from three places: the remote settings held
 * by the CyteroApplication instance, the local config from CoreApplication.Companion.getConfig(),
 * and the default preferences or Android resources. Nothing is cached, so each call reflects
 * whatever those sources hold at that moment. getMicrosite prefers the remote value and falls back
 * to the local one, and the two custom-link getters share one filter that drops links without a
 * URL.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.cytero.ApplicationSettings;
import co.cytero.common.utils.Prefs;
import co.cytero.core.CoreApplication;
import co.cytero.core.api.model.util.DeviceUtils;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.remote.config.model.CustomLink;
import co.cytero.videoapp.remote.config.model.RemoteCustomLinks;
import co.cytero.videoapp.remote.config.model.RemotePayWallConfiguration;
import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state of its own; the deprecation message points
 * callers to another settings source.
 */
@kotlin.Deprecated(message = "Use ApplicationSettings.kt instead.")
public class AppSettings {

    @NonNull
    public static String getMicrosite() {
        // Only null triggers the fallback below; an empty remote string is returned as it is.
        String microsite = CyteroApplication.getInstance().getRemoteSettings().getMicrosite();

        // if there is no remote microsite defined, we want to use the local microsite
        if (microsite == null) {
            microsite = CoreApplication.Companion.getConfig().getMicrosite();
        }

        return microsite;
    }

    public static String getChromecastAppId() {
        return CoreApplication.Companion.getConfig().getChromecastAppId();
    }

    public static boolean isFeaturedVideoInfoEnabled() {
        return CoreApplication.Companion.getConfig().getSettings().getFeaturedVideoInfoEnabled();
    }

    public static boolean isVideoInfoEnabled() {
        return CoreApplication.Companion.getConfig().getSettings().getVideoInfoEnabled();
    }

    public static boolean getShowChannelThumbnails() {
        return CoreApplication.Companion.getConfig().getSettings().getShowChannelThumbnails();
    }

    /**
     * The config's base domain is returned under this name; ShareUrlHelper reads the same config
     * value as the host of its share URLs.
     */
    public static String getWebAppURL() {
        return CoreApplication.Companion.getConfig().getBaseDomain();
    }

    public static boolean isKidsRestrictedApplication() {
        return CyteroApplication.getInstance().getRemoteSettings().isKidsRestricted();
    }

    public static boolean hideUserProfileBirthday() {
        return CoreApplication.Companion.getConfig().getSettings().getUserInfoHideBirthday();
    }

    public static boolean isNotificationsEnabled() {
        // Reads the flag under the string form of the preference key enum and reports false when
        // nothing has been stored yet.
        return Prefs.defaultPrefs().getBoolean(Prefs.Keys.NotificationsEnabled.toString(), false);
    }

    public static boolean isParentalGateEnabled() {
        return CoreApplication.Companion.getConfig().getSettings().getParentalGateEnabled();
    }

    public static boolean isEmailSignUpEnabled() {
        return CoreApplication.Companion.getConfig().getSettings().getEmailSignUpEnabled();
    }

    public static long firebaseMinimumFetchIntervalInSeconds() {
        return CoreApplication.Companion.getConfig().getSettings().getFirebaseMinimumFetchIntervalInSeconds();
    }

    @NonNull
    public static ApplicationSettings.Appearance getAppearance() {
        return CoreApplication.Companion.getConfig().getSettings().getAppearance();
    }

    public static boolean showPublishDate() {
        return CyteroApplication.getInstance().getRemoteSettings().getShowPublishDate();
    }

    public static boolean isEmailEditEnabled() {
        return CoreApplication.Companion.getConfig().getSettings().getEmailEditEnabled();
    }

    public static String[] getSortedSearchTypes() {
        // The order comes from the array resource; nothing is sorted here.
        return CyteroApplication.getInstance().getResources().getStringArray(R.array.sorted_search_types);
    }

    public static boolean isGifEnabled() {
        return CyteroApplication.getInstance().getRemoteSettings().isGifEnabled();
    }

    public static boolean showBundleContent() {
        return CyteroApplication.getInstance().getRemoteSettings().getShowBundleContent();
    }

    public static boolean isPubNubEnabled() {
        RemotePubNubConfiguration pubNubConfig = CyteroApplication.getInstance().getRemoteSettings().getPubnub();
        // All four checks must pass: the config object is present, its enabled flag is set, and
        // both keys are non-empty, where TextUtils.isEmpty counts null as empty. For example, an
        // enabled config with a publish key but an empty subscribe key gives false.
        return pubNubConfig != null && pubNubConfig.getEnabled() &&
                !TextUtils.isEmpty(pubNubConfig.getPublishKey()) &&
                !TextUtils.isEmpty(pubNubConfig.getSubscribeKey());
    }

    public static List<CustomLink> getSettingsCustomLinks() {
        RemoteCustomLinks remoteCustomLinks =
                CyteroApplication.getInstance().getRemoteSettings().getSettingsCustomLinks();

        // A missing link group yields a new empty list rather than null, so callers can iterate
        // without a check.
        if (remoteCustomLinks == null) {
            return new ArrayList<>();
        }

        return filterCustomLinks(remoteCustomLinks.getCustomLinks());
    }

    public static Boolean isBackgroundPlaybackEnabled() {
        // The remote value is passed through boxed, with no default applied here.
        return CyteroApplication.getInstance().getRemoteSettings().getBackgroundPlaybackEnabled();
    }

    public static RemotePayWallConfiguration payWallConfiguration() {
        // The remote pay wall configuration is handed back as it is, with no null check here.
        return CyteroApplication.getInstance()
                .getRemoteSettings()
                .getPayWallConfiguration();
    }

    @NonNull
    public static List<CustomLink> getMenuCustomLinks() {
        RemoteCustomLinks remoteCustomLinks = CyteroApplication.getInstance().getRemoteSettings().getMenuCustomLinks();

        // Same handling as the settings links: a missing group gives an empty list, otherwise a
        // filtered copy.
        if (remoteCustomLinks == null) {
            return new ArrayList<>();
        }

        return filterCustomLinks(remoteCustomLinks.getCustomLinks());
    }

    /**
     * Copies into a new list, in the same order, only links whose URL is non-null and non-empty; a
     * URL made of spaces is kept because isEmpty is used, not a blank check. For example, links
     * with URLs "a", "" and null give a one-element list holding the first. Elements must be
     * non-null, since getUrl is called on each.
     */
    @NonNull
    private static List<CustomLink> filterCustomLinks(@NonNull List<CustomLink> customLinks) {
        List<CustomLink> filteredLinks = new ArrayList<>();

        for (CustomLink customLink : customLinks) {
            if (customLink.getUrl() != null && !customLink.getUrl().isEmpty()) {
                filteredLinks.add(customLink);
            }
        }

        return filteredLinks;
    }

    @NonNull
    public static String getFirebaseAnalyticsPlatform() {
        Context context = CyteroApplication.getInstance();
        // The platform label sent to analytics is chosen by device type: the TV string when
        // DeviceUtils reports a TV, otherwise the default one.
        if (DeviceUtils.isTV()) {
            return context.getString(R.string.firebase_analytics_tv_platform);
        } else {
            return context.getString(R.string.firebase_analytics_platform);
        }
    }

    public static boolean isDeviceTablet() {
        // The value comes from a boolean resource, so it follows whichever resource variant
        // Android selects for the current device configuration.
        return CyteroApplication.getInstance().getResources().getBoolean(R.bool.is_tablet);
    }
}
