/*
 * Holds the outcome of a network call: either a non-null value or the Throwable that ended it.
 */
package co.cytero.core.data.network

sealed class NetworkResult<out T> {

    data class Success<T : Any>(val data: T) : NetworkResult<T>()

    /**
     * It is typed as NetworkResult<Nothing>, and covariance in T lets that stand for any
     * NetworkResult<R>, so mapSuccess can return it unchanged.
     */
    data class Error(val exception: Throwable) : NetworkResult<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception, message=${exception.message}]"
        }
    }

    inline fun doIfSuccess(action: (value: T) -> Unit) {
        if (this is Success) action(data)
    }

    inline fun <R : Any> mapSuccess(map: (value: T) -> R): NetworkResult<R> {
        return when (this) {
            is Success -> Success(map(data))
            is Error -> this
        }
    }

}
