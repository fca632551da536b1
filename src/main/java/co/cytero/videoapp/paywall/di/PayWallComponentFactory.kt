/*
 * Hands the base factory a lambda that builds the Dagger-generated PayWallComponent from the
 * supplied PayWallDependencies.
 */
package co.cytero.videoapp.paywall.di

import co.cytero.di.BaseComponentFactory
import co.cytero.videoapp.paywall.expose.dependencies.di.PayWallDependencies

internal object PayWallComponentFactory : BaseComponentFactory<PayWallComponent, PayWallDependencies>(
        { dependencies -> DaggerPayWallComponent.factory().create(dependencies) }
)
