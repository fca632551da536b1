/*
 * Carries a single Consumer, mapped from the response's "consumer" field.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.Consumer

class AppStartResponse(
    val consumer: Consumer
)
