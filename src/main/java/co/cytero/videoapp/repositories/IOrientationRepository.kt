package co.cytero.videoapp.repositories

import io.reactivex.Observable

/**
 * The screen orientation (Configuration.ORIENTATION_* values), as activities report it.
 */
interface IOrientationRepository {
    fun onOrientationChanged(): Observable<Int>

    fun setOrientation(newOrientation: Int)
}
