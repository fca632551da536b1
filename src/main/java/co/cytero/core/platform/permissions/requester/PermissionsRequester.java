package co.cytero.core.platform.permissions.requester;

import java.util.Set;

import co.cytero.core.platform.permissions.PermissionResult;
import co.cytero.core.platform.permissions.requester.models.PermissionsRequest;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Emits permission requests for a screen to show, and answers each caller with the results of its
 * own request.
 */
public interface PermissionsRequester {

    Observable<PermissionsRequest> getRequests();

    Single<Set<PermissionResult>> request(Set<String> permissions);
}
