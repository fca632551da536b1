/*
 * Declares the collaborators an app component must supply so the mute screens and the mute service
 * can run, from strings, session, settings and schedulers to a Retrofit instance for network calls
 * and screen analytics. Each member is a separate provider, and no call order is required.
 */
package co.cytero.videoapp.ui.viewmodel.mute.di

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.util.ApplicationSettings
import retrofit2.Retrofit

/**
 * What the mute screens and the mute service need from the app component.
 */
interface MuteDependencies {

    fun provideStringResources(): StringResources

    fun provideSessionManager(): SessionManager

    fun provideAppSettings(): ApplicationSettings

    fun providePipelines(): CommonPipelines

    fun provideSchedulersSet(): SchedulersSet

    fun provideRetrofit(): Retrofit

    fun screenAnalytics(): ScreenAnalytics
}
