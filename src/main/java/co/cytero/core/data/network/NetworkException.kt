/*
 * Sealed set of failures the network layer can raise; CommonPipelines never retries Unauthorized
 * or any Business subtype, while Generic, Connectivity and Conversion may be retried.
 */
package co.cytero.core.data.network

sealed class NetworkException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause) {

    /**
     * Business is sealed too, so any subtype added here is also excluded from retries.
     */
    sealed class Business(message: String? = null, cause: Throwable? = null) :
        NetworkException(message, cause) {

        class Other(message: String? = null, val code: String? = null, cause: Throwable? = null) :
            Business(message, cause)
    }

    class Generic(message: String? = null, cause: Throwable? = null) :
        NetworkException(message, cause)

    class Connectivity(message: String? = null, cause: Throwable? = null) :
        NetworkException(message, cause)

    class Conversion(message: String? = null, cause: Throwable? = null) :
        NetworkException(message, cause)

    class Unauthorized(message: String? = null) : NetworkException(message, null)

}
