/*
 * Base ViewModel that gets a data repository and a prepare manager injected from the application
 * component, and clears its shared disposables when cleared.
 */
package co.cytero.videoapp.ui.util

import androidx.lifecycle.ViewModel

import co.cytero.common.data.IDataRepository
import co.cytero.common.data.PrepareManager
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.LogTags

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

abstract class DataViewModel : ViewModel() {

    @Inject
    lateinit var dataRepository: IDataRepository

    @Inject
    lateinit var prepareManager: PrepareManager

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // This runs before subclass initializers, so those can already use the injected fields.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCleared() {
        DPLog.it(LogTags.VIEW_MODEL, "DataViewModel cleared")
        super.onCleared()
        // clear() disposes the current subscriptions, but the container stays reusable.
        compositeDisposable.clear()
    }
}
