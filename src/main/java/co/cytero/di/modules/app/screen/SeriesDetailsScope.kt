/*
 * Scope annotation that ties bindings to one SeriesDetailsScreenComponent instance.
 */
package co.cytero.di.modules.app.screen

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SeriesDetailsScope
