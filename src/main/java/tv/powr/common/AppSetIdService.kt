package tv.powr.common

import io.reactivex.Single

/**
 * The Play services app set id of this device, scoped to the developer's apps.
 */
interface AppSetIdService {

    fun getAppSetIdInfo(): Single<AppSetIdInfo>
}

/**
 * An empty [id] means the id could not be read.
 */
data class AppSetIdInfo(val id: String)
