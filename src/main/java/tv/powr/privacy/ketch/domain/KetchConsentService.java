package tv.powr.privacy.ketch.domain;

import io.reactivex.Single;

/**
 * The user's current Ketch consent; looking it up also stores the matching US privacy string.
 */
public interface KetchConsentService {

    Single<ConsentStatus> getConsentStatus();
}
