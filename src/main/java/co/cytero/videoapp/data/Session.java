package co.cytero.videoapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.User;
import co.cytero.videoapp.CyteroApplication;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The user's session as the app keeps it between launches: the signed-in user, the e-mail and
 * password of an e-mail login (SessionStorage restores the login from them), the launch count and
 * the tutorial flag. Client info and the advertising id are known for the current run only.
 */
public class Session {
    private static final String PREFS_NAME = "session";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LAUNCHES_COUNT = "application_launches_count";
    private static final String KEY_TUTORIAL_NOTIFICATION_SHOWN = "tutorial_notification_shown";
    private static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";

    private static Session sInstance;

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();
    // The current user's subject; clearSession swaps in an empty one, so the old user is not replayed.
    private final BehaviorSubject<BehaviorSubject<User>> mUserInfoSubjects =
            BehaviorSubject.createDefault(BehaviorSubject.<User>create());
    private final int mApplicationLaunchesCount;

    @Nullable
    private User mUserInfo;
    private ClientInfo mClientInfo = new ClientInfo();
    private String mGAID;

    public static synchronized Session getInstance() {
        if (sInstance == null) {
            sInstance = new Session(CyteroApplication.getInstance());
        }
        return sInstance;
    }

    private Session(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The session is made once per process, so each process start counts as one launch.
        mApplicationLaunchesCount = mPreferences.getInt(KEY_LAUNCHES_COUNT, 0) + 1;
        mPreferences.edit().putInt(KEY_LAUNCHES_COUNT, mApplicationLaunchesCount).apply();

        String userJson = mPreferences.getString(KEY_USER_INFO, null);
        if (userJson != null) {
            mUserInfo = mGson.fromJson(userJson, User.class);
            mUserInfoSubjects.getValue().onNext(mUserInfo);
        }
    }

    /**
     * True until a signed-in (not anonymous) user is set.
     */
    public boolean isAnonymous() {
        return mUserInfo == null || mUserInfo.isAnonymous();
    }

    @Nullable
    public User getUserInfo() {
        return mUserInfo;
    }

    /**
     * Stores the user and tells onUserInfoChanged subscribers.
     */
    public void setUserInfo(User userInfo) {
        mUserInfo = userInfo;
        mPreferences.edit().putString(KEY_USER_INFO, mGson.toJson(userInfo)).apply();
        mUserInfoSubjects.getValue().onNext(userInfo);
    }

    /**
     * Replays the current user to new subscribers; emits nothing while no user was set since the
     * last clearSession. Subscribers stay subscribed across clearSession and see the next user.
     */
    public Observable<User> onUserInfoChanged() {
        return mUserInfoSubjects.switchMap(subject -> subject);
    }

    public void saveAuthorization(String email, String password) {
        mPreferences.edit()
                .putString(KEY_EMAIL, email)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    /**
     * The login e-mail, or the signed-in user's e-mail when the login was not by e-mail.
     */
    @Nullable
    public String getEmail() {
        String email = mPreferences.getString(KEY_EMAIL, null);
        return email != null || mUserInfo == null ? email : mUserInfo.getEmail();
    }

    @Nullable
    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, null);
    }

    /**
     * Also changes the e-mail of the stored user, so the profile shows the new one.
     */
    public void saveNewEmail(String email) {
        mPreferences.edit().putString(KEY_EMAIL, email).apply();
        if (mUserInfo != null && !email.equals(mUserInfo.getEmail())) {
            mUserInfo.setEmail(email);
            setUserInfo(mUserInfo);
        }
    }

    public void saveNewPassword(String password) {
        mPreferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    /**
     * Forgets the user and the login; the launch count and the tutorial flag stay.
     */
    public void clearSession() {
        mUserInfo = null;
        mUserInfoSubjects.onNext(BehaviorSubject.<User>create());
        mPreferences.edit()
                .remove(KEY_USER_INFO)
                .remove(KEY_EMAIL)
                .remove(KEY_PASSWORD)
                .apply();
    }

    public ClientInfo getClientInfo() {
        return mClientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        mClientInfo = clientInfo;
    }

    /**
     * How many times the app has been started, this start included.
     */
    public int getApplicationLaunchesCount() {
        return mApplicationLaunchesCount;
    }

    public boolean wasTutorialNotificationShown() {
        return mPreferences.getBoolean(KEY_TUTORIAL_NOTIFICATION_SHOWN, false);
    }

    public void trackTutorialNotificationShown() {
        mPreferences.edit().putBoolean(KEY_TUTORIAL_NOTIFICATION_SHOWN, true).apply();
    }

    /**
     * Kept from the last start, so trackers set up before this start's lookup still honour it.
     */
    public boolean isLimitAdTracking() {
        return mPreferences.getBoolean(KEY_LIMIT_AD_TRACKING, false);
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        mPreferences.edit().putBoolean(KEY_LIMIT_AD_TRACKING, limitAdTracking).apply();
    }

    public void setGAID(String gaid) {
        mGAID = gaid;
    }
}
