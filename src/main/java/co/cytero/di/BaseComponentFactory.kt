package co.cytero.di

import co.cytero.videoapp.CyteroApplication

/**
 * Holds a feature's own component C, built by create from the feature's dependencies D, which the
 * application's AppComponent implements. The component is kept until the application recreates
 * its AppComponent (e.g. after the session changed); the next getInstance then builds it again
 * from the new one.
 */
abstract class BaseComponentFactory<C : Any, D : Any>(private val create: (D) -> C) {

    private var dependencies: AppComponent? = null
    private var component: C? = null

    @Synchronized
    fun getInstance(): C {
        val appComponent = CyteroApplication.getInstance().appComponent
        val current = component
        if (current != null && dependencies === appComponent) {
            return current
        }
        @Suppress("UNCHECKED_CAST")
        return create(appComponent as D).also {
            dependencies = appComponent
            component = it
        }
    }
}
