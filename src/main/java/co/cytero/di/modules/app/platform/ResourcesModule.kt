/*
 * Wraps Android Context services behind the app's own interfaces, each provided as a singleton so
 * all injections share one instance.
 */
package co.cytero.di.modules.app.platform

import android.content.Context
import co.cytero.common.platform.AppPreferences
import co.cytero.common.platform.impl.DefaultAppPreferences
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object ResourcesModule {

    /**
     * This file name is where preferences are stored, so changing it would hide values saved
     * earlier.
     */
    private const val PREFS_NAME = "app_preferences"

    @Provides
    @Singleton
    fun provideAppPreferences(context: Context): AppPreferences =
        DefaultAppPreferences(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))

    @Provides
    @Singleton
    fun provideStringResources(context: Context): StringResources =
        StringResources.Impl(context.resources)

    @Provides
    @Singleton
    fun provideTimeDateFormatter(context: Context): TimeDateFormatter =
        TimeDateFormatter.Impl(context)

    @Provides
    @Singleton
    fun provideOrientationSource(context: Context): OrientationSource =
        OrientationSource.Impl(context)
}
