/*
 * Provides one Firebase-backed notification topic subscriber, built with microsite, string
 * resources and schedulers and a new child disposable taken from the global disposable.
 */
package tv.powr.core.di.modules.notification

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.newChildDisposable

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import tv.powr.notifications.FirebaseTopicsSubscriber
import tv.powr.notifications.NotificationTopicsSubscriber

@Module
object NotificationModule {

    /**
     * Singleton scope means this runs once per component, so newChildDisposable is created only
     * once for the subscriber.
     */
    @Provides
    @Singleton
    fun provideNotificationTopicsSubscriber(
        globalDisposable: GlobalDisposable,
        micrositeProvider: MicrositeProvider,
        stringResources: StringResources,
        schedulers: SchedulersSet
    ): NotificationTopicsSubscriber = FirebaseTopicsSubscriber(
        globalDisposable.newChildDisposable(),
        micrositeProvider,
        stringResources,
        schedulers
    )
}
