/*
 * Keeps the latest screen orientation in a BehaviorSubject seeded from the application's current
 * configuration, so each new subscriber gets the current value at once; setOrientation pushes
 * updates, and consecutive repeats are dropped for observers.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.CyteroApplication
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class OrientationRepository @Inject constructor() : IOrientationRepository {

    private val orientation = BehaviorSubject.createDefault(CyteroApplication.getInstance().resources.configuration.orientation)

    override fun onOrientationChanged(): Observable<Int> = orientation.distinctUntilChanged()

    override fun setOrientation(newOrientation: Int) {
        orientation.onNext(newOrientation)
    }
}
