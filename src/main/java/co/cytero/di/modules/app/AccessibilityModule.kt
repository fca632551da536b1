/*
 * Provides one app-wide TouchExplorationStateProvider, built from the Context's
 * AccessibilityManager through the accessibilityManager extension.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.core.data.platform.TouchExplorationStateProvider
import co.cytero.extenstions.accessibilityManager

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object AccessibilityModule {

    @Singleton
    @Provides
    fun provideAccessibilityStateProvider(context: Context): TouchExplorationStateProvider {
        return TouchExplorationStateProvider.Impl(context.accessibilityManager)
    }
}
