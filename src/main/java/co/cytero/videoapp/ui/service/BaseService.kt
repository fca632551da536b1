/*
 * Base for services whose subscriptions are built once in onCreate by the subclass's onInit and
 * disposed together in onDestroy through one CompositeDisposable. Task removal is pushed through a
 * subject held by the ServiceHolder given to onInit.
 */
package co.cytero.videoapp.ui.service

import android.app.Service
import android.content.Intent
import co.cytero.core.util.ServiceHolder
import co.cytero.extenstions.rx2.plusAssign
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

abstract class BaseService : Service() {

    private val rootDisposable = CompositeDisposable()

    private val taskRemovedEmitter = PublishSubject.create<Unit>()

    private val serviceHolder by lazy {
        ServiceHolder.Impl(this, taskRemovedEmitter)
    }

    override fun onCreate() {
        super.onCreate()

        rootDisposable += onInit(serviceHolder)
    }

    abstract fun onInit(serviceHolder: ServiceHolder): Disposable

    override fun onDestroy() {
        super.onDestroy()
        rootDisposable.dispose()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // A PublishSubject does not replay, so only subscribers present at removal see this event.
        taskRemovedEmitter.onNext(Unit)
    }
}
