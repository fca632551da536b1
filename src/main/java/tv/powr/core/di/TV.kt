/*
 * Declares a qualifier annotation, kept at runtime, that tells apart injection bindings of one
 * type.
 */
package tv.powr.core.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented

@Qualifier
@MustBeDocumented
@Retention(value = AnnotationRetention.RUNTIME)
annotation class TV
