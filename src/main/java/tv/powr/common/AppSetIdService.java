package tv.powr.common;

import io.reactivex.Single;

/**
 * The Play services app set id of this device, scoped to the developer's apps.
 * Java, so that Kotlin callers may read it as the property appSetIdInfo too.
 */
public interface AppSetIdService {

    Single<AppSetIdInfo> getAppSetIdInfo();
}
