/*
 * Publishes each permission request with a fresh integer code on a subject for another component
 * to carry out. It then completes the matching pending Single when consume receives a result
 * bearing the same code. The pendingResults map is the shared state and is touched only under
 * monitor. A PublishSubject does not replay, so whatever handles getRequests must subscribe before
 * request is called, or the request is never seen.
 */
package co.cytero.core.platform.permissions.requester

import co.cytero.core.platform.permissions.PermissionResult
import co.cytero.core.platform.permissions.requester.models.PermissionsRequest
import co.cytero.core.platform.permissions.requester.models.PermissionsRequestResult
import co.cytero.core.platform.permissions.requester.requestcodes.RequestCodeGenerator
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import io.reactivex.subjects.Subject

class SelfManagedCodesPermissionsRequester(
        private val requestCodeGenerator: RequestCodeGenerator = RequestCodeGenerator.Default
) : PermissionsRequester, PermissionsResultConsumer {

    /**
     * toSerialized lets several threads call request at once without overlapping onNext calls.
     */
    private val requests: Subject<PermissionsRequest> = PublishSubject.create<PermissionsRequest>().toSerialized()
    /**
     * Maps each in-flight request code to the subject that completes its Single.
     */
    private val pendingResults = mutableMapOf<Int, SingleSubject<PermissionsRequestResult>>()

    private val monitor = Any()

    override fun getRequests(): Subject<PermissionsRequest> {
        return requests
    }

    override fun request(permissions: Set<String>): Single<Set<PermissionResult>> {
        val (request, result) = createRequest(permissions)

        getRequests().onNext(request)

        // The entry is removed only when a success reaches a subscriber of this Single, and that
        // removal frees the code for reuse.
        return result
                .doOnSuccess { synchronized(monitor) { pendingResults.remove(request.id) } }
                .map { it.permissions }
    }

    private fun createRequest(permissions: Set<String>): Pair<PermissionsRequest, SingleSubject<PermissionsRequestResult>> {
        synchronized(monitor) {
            val request = PermissionsRequest(generateRequestCode(), permissions)
            val result = SingleSubject.create<PermissionsRequestResult>()

            // The entry is registered before the request is emitted, so a result that arrives at
            // once still finds its subject.
            pendingResults[request.id] = result

            return request to result
        }
    }

    /**
     * Runs inside createRequest's lock and redraws while the code is still pending. For example,
     * if 5 is pending and the generator yields 5 then 9, the request gets 9.
     */
    private fun generateRequestCode(): Int {
        var generated = requestCodeGenerator.generate()
        while (pendingResults.containsKey(generated)) {
            generated = requestCodeGenerator.generate()
        }
        return generated
    }

    override fun consume(result: PermissionsRequestResult) {
        // The lookup holds the lock, but onSuccess runs outside it. An unknown id is ignored, and
        // a repeat result for the same id has no effect because a SingleSubject succeeds only
        // once.
        synchronized(monitor) { pendingResults[result.id] }?.onSuccess(result)
    }

}
