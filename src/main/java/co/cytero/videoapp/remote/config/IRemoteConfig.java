package co.cytero.videoapp.remote.config;

import io.reactivex.Single;

/**
 * The remote configuration: the current {@link Settings} and a fetch that refreshes them.
 */
public interface IRemoteConfig {

    Settings getData();

    Single<Settings> fetchAndActivateSettings();
}
