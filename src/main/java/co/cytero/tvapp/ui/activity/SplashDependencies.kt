/*
 * Declares the services the splash flow needs from the dependency component: categories, consent,
 * and forced-update manager and status.
 */
package co.cytero.tvapp.ui.activity

import co.cytero.tvapp.CategoriesLab

import tv.powr.forceUpdate.status.UpdateManager
import tv.powr.forceUpdate.status.UpdateStatusHolder
import tv.powr.privacy.ketch.domain.KetchConsentService

interface SplashDependencies {
    fun categoriesLab(): CategoriesLab
    fun ketchService(): KetchConsentService
    fun updateManager(): UpdateManager
    fun updateStatusHolder(): UpdateStatusHolder
}
