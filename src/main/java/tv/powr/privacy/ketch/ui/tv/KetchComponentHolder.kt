/*
 * Caches one lazily built KetchSubComponent: init creates or reuses it, get requires it, and clear
 * drops it.
 */
package tv.powr.privacy.ketch.ui.tv

import co.cytero.videoapp.CyteroApplication

import tv.powr.privacy.ketch.KetchSubComponent

object KetchComponentHolder {

    private var instance: KetchSubComponent? = null

    fun init(): KetchSubComponent {
        return instance ?: CyteroApplication.getInstance().appComponent.ketchSubComponentFactory().create()
            .also { instance = it }
    }

    fun get(): KetchSubComponent {
        // Throws when called before init or after clear.
        return requireNotNull(instance)
    }

    fun clear() {
        instance = null
    }
}
