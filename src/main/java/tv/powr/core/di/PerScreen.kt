package tv.powr.core.di

import javax.inject.Scope

/**
 * Scope of a component that lives as long as one screen.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class PerScreen
