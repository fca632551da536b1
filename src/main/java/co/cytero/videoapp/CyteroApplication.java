package co.cytero.videoapp;

import android.app.Application;

import co.cytero.core.api.model.Channel;
import co.cytero.di.AppComponent;
import co.cytero.di.DaggerAppComponent;
import co.cytero.extenstions.rx2.MainDisposable;
import co.cytero.videoapp.remote.config.IRemoteConfig;
import co.cytero.videoapp.remote.config.Settings;

import com.google.firebase.FirebaseApp;

import javax.inject.Inject;

import tv.powr.banner.api.AdsSdk;

/**
 * The application: holds the Dagger component that every screen injects from, the remote
 * configuration, and whether one of its activities is visible.
 */
public class CyteroApplication extends Application {

    private static CyteroApplication instance;

    private static boolean activityVisible;

    @Inject
    public IRemoteConfig remoteConfig;

    /**
     * The banner ads' SDK (the TV guide's banner waits for its start); each component has its own.
     */
    @Inject
    public AdsSdk adsSdk;

    private AppComponent appComponent;

    private final MainDisposable disposables = new MainDisposable();

    public static CyteroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        // Normally FirebaseInitProvider has done this already; a host that starts no providers
        // (a test runner) has not, and the component's remote config needs the default app.
        FirebaseApp.initializeApp(this);
        super.onCreate();
        // The app's own channels (search, extras, my library, the dynamic sort modes) are read by
        // the screens and sources from here on.
        Channel.initChannels(getResources());
        recreateComponent();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Drops what the old component started and builds a new one, e.g. after the session changed.
     */
    public void recreateComponent() {
        disposables.clear();
        appComponent = DaggerAppComponent.factory().create(this, disposables);
        appComponent.inject(this);
        adsSdk.init(this);
    }

    public Settings getRemoteSettings() {
        return remoteConfig.getData();
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
