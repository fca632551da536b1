package co.cytero.core.platform.permissions.requester

import co.cytero.core.platform.permissions.requester.models.PermissionsRequestResult

/**
 * Takes the results a screen got for a request and passes them to the request's caller.
 */
interface PermissionsResultConsumer {

    fun consume(result: PermissionsRequestResult)
}
