/*
 * Declares PayWallSubcomponent so that any component installing this module can create it.
 */
package co.cytero.videoapp.paywall.di.modules

import co.cytero.videoapp.paywall.di.subcomponent.PayWallSubcomponent

import dagger.Module

@Module(subcomponents = [PayWallSubcomponent::class])
internal object PayWallSubcomponentsModule
