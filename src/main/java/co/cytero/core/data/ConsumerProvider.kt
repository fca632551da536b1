/*
 * Supplies the current Consumer. It prefers the one cached in DataProvider and fetches from the
 * data repository only when none is cached, then caches the fetched one.
 */
package co.cytero.core.data

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Consumer
import co.cytero.videoapp.data.DataProvider
import io.reactivex.Single
import tv.powr.koptional.toOptional
import tv.powr.koptional.rxjava2.filterSome

interface ConsumerProvider {

    fun getConsumer(): Single<Consumer>

    class Impl(
        private val dataRepository: IDataRepository
    ): ConsumerProvider {
        // The cache is read when the Single is subscribed. A null consumer becomes an empty
        // optional, which triggers the fetch.
        override fun getConsumer(): Single<Consumer> {
            return Single.fromCallable { DataProvider.getInstance().consumer.toOptional() }
                .filterSome()
                .switchIfEmpty(
                    dataRepository.getConsumer().doOnSuccess(DataProvider.getInstance()::setConsumer)
                )
        }
    }
}
