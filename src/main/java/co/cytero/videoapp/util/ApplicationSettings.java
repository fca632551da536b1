/*
 * Exposes build-time flags, the device type and app configuration through one interface, so code
 * holding an ApplicationSettings reads them without touching resources or static config itself.
 * Impl reads the two boolean flags from the context's resources, the device type from DeviceUtils,
 * the microsite from AppSettings, and the version name and base domain from the CoreApplication
 * config, looking each one up again on every call. shouldShowLogin builds on isUserAuthEnabled, so
 * with that resource flag off it returns false for every video.
 */
package co.cytero.videoapp.util;

import android.content.Context;

import androidx.annotation.Nullable;

import co.cytero.core.CoreApplication;
import co.cytero.core.api.model.util.DeviceUtils;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.entity.AccessType;
import co.cytero.core.data.entity.PlayingVideoEntity;
import co.cytero.videoapp.R;

/**
 * Application-wide settings that the injected code reads.
 */
public interface ApplicationSettings {

    boolean isUserAuthEnabled();

    boolean isTV();

    String getMicrosite();

    String getVersionName();

    String getBaseDomain();

    boolean getIgnoreTrackingForUserId();

    /**
     * True when the video needs a logged-in user and this session has none.
     */
    boolean shouldShowLogin(@Nullable PlayingVideoEntity video, SessionTypeSource.SessionType sessionType);

    class Impl implements ApplicationSettings {

        private final Context context;

        public Impl(Context context) {
            this.context = context;
        }

        @Override
        public boolean isUserAuthEnabled() {
            return context.getResources().getBoolean(R.bool.user_auth_enabled);
        }

        @Override
        public boolean isTV() {
            return DeviceUtils.isTV();
        }

        @Override
        public String getMicrosite() {
            return AppSettings.getMicrosite();
        }

        @Override
        public String getVersionName() {
            return CoreApplication.Companion.getConfig().getVersionName();
        }

        @Override
        public String getBaseDomain() {
            return CoreApplication.Companion.getConfig().getBaseDomain();
        }

        @Override
        public boolean getIgnoreTrackingForUserId() {
            return context.getResources().getBoolean(R.bool.ignore_tracking_for_user_id);
        }

        @Override
        public boolean shouldShowLogin(@Nullable PlayingVideoEntity video, SessionTypeSource.SessionType sessionType) {
            // The checks short-circuit in order: with auth disabled or a null video the result is
            // false before getVideo is touched, and sessionType is read only for a video whose
            // access type is REQUIRES_LOGIN.
            return isUserAuthEnabled()
                    && video != null
                    && video.getVideo().getAccessType() == AccessType.REQUIRES_LOGIN
                    && !sessionType.isAuthorized();
        }
    }
}
