/*
 * Wraps the Play services App Set ID task in an RxJava Single. The completion listener handles
 * three outcomes: a failure passes on its exception, a cancellation becomes a
 * CancellationException, and a success becomes this module's AppSetIdInfo. onErrorReturnItem then
 * turns every error into an AppSetIdInfo with an empty id, so subscribers never receive an error.
 */
package tv.powr.common

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo as InternalAppSetIdInfo
import io.reactivex.Single
import java.util.concurrent.CancellationException

class AppSetIdServiceImpl(private val context: Context) : AppSetIdService {

    override fun getAppSetIdInfo(): Single<AppSetIdInfo> = Single.create<AppSetIdInfo> { emitter ->
        val appSetIdInfoTask = AppSet.getClient(context.applicationContext).appSetIdInfo
        appSetIdInfoTask.addOnCompleteListener { task ->
            val exception: Exception? = task.exception
            if (exception == null) {
                if (task.isCanceled) {
                    // tryOnError drops an error that arrives after the subscriber has disposed,
                    // instead of sending it to the global RxJava error handler.
                    emitter.tryOnError(CancellationException("This $task has been canceled."))
                } else {
                    // This returns an AppSetIdInfo object containing the retrieved App Set ID.
                    val appSetIdInfo = task.result
                    emitter.onSuccess(appSetIdInfo.toInfo())
                }
            } else {
                emitter.tryOnError(exception)
            }
        }
    }.onErrorReturnItem(AppSetIdInfo(""))

    /**
     * Only the id is copied from the Play services object.
     */
    private fun InternalAppSetIdInfo.toInfo() = AppSetIdInfo(id = id)
}
