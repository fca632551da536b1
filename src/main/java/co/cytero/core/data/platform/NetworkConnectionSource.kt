/*
 * Publishes whether the device has a network as a shared Observable of Boolean. The first value
 * comes from checking for an active network, and later values come from the default-network
 * callback's available and lost events. Repeated values are dropped. All subscribers share one
 * upstream that registers the callback when the first one subscribes and unregisters it after the
 * last leaves. A late subscriber immediately receives the latest value.
 */
package co.cytero.core.data.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import co.cytero.extenstions.connectionManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

interface NetworkConnectionSource {

    fun isConnected(): Observable<Boolean>

    class Impl(context: Context) : NetworkConnectionSource {

        // Serialized so that onNext calls arriving from the connectivity callback are delivered
        // one at a time.
        private val sourceEmitter: Subject<Boolean> = PublishSubject.create<Boolean>().toSerialized()

        private val connectionManager = context.connectionManager

        private val networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                sourceEmitter.onNext(true)
            }

            override fun onLost(network: Network) {
                sourceEmitter.onNext(false)
            }
        }

        // The callback is registered only while there are subscribers
        private val connected = sourceEmitter.startWith(initialState())
                .distinctUntilChanged()
                .doOnSubscribe { start() }
                .doFinally { stop() }
                .replay(1)
                .refCount()


        override fun isConnected(): Observable<Boolean> {
            return connected
        }

        private fun start() {
            connectionManager.registerDefaultNetworkCallback(networkCallback)
        }

        private fun stop() {
            connectionManager.unregisterNetworkCallback(networkCallback)
        }

        private fun initialState(): Observable<Boolean> {
            return Observable.fromCallable {
                // Runs at subscription rather than at construction, so the starting value reflects
                // the state when the callback is registered.
                connectionManager.activeNetwork != null
            }
        }

    }

}
