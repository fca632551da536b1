package tv.powr.liveschedule.di

import co.cytero.extenstions.rx2.Observables
import io.reactivex.Observable

object LiveScheduleComponentFactory {

    /**
     * Only the latest component is held. A new call replaces it without disposing the previous
     * one.
     */
    private var component: LiveScheduleComponent? = null

    fun dependAndGet(
        dependencies: LiveScheduleDependencies,
        assetId: String,
        label: String,
        isVisible: Observable<Boolean>
    ): LiveScheduleComponent {

        return LiveScheduleComponent.Default.create(
            dependencies = dependencies,
            assetId = assetId,
            label = label,
            isVisible = isVisible
        ).also { created ->
            component = created
            // Disposing the component sets the shared reference back to null if it is still the latest one.
            created += Observables.doOnDispose { if (component === created) component = null }
        }
    }

    /**
     * Null before the first dependAndGet and after the latest component is disposed.
     */
    fun get(): LiveScheduleComponent? {
        return component
    }
}
