/*
 * Subscribes the device to Firebase Cloud Messaging topics named after the current microsite and
 * stores each success as a Prefs flag, so topics already marked are skipped. Each subscribe() call
 * pushes a signal into a subject, and the pipeline built in init runs the topic subscriptions
 * together through Single.zip. Failed Firebase calls are retried with a growing delay, and errors
 * then become Unit, so the long-lived pipeline keeps running. NotificationService clears these
 * flags on a new token, so the next signal subscribes again.
 */
package tv.powr.notifications

import android.util.Log
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.common.utils.Prefs
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.extenstions.rx2.Disposables
import co.cytero.videoapp.R
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class FirebaseTopicsSubscriber(
    private val disposable: Disposables,
    private val micrositeProvider: MicrositeProvider,
    private val stringResources: StringResources,
    private val schedulers: SchedulersSet
) : NotificationTopicsSubscriber {

    private val subscribeTrigger = PublishSubject.create<Unit>()

    init {
        // switchMapSingle disposes a round still in flight when a new signal arrives, so only the
        // latest round runs to the end.
        disposable += subscribeTrigger.switchMapSingle {
            Single.zip(
                subscribeOnAllTopic(),
                subscribeOnAndroidTopic(),
                subscribeOnDebugTopic()
            ) { _, _, _ -> }
        }
            .subscribe()
    }

    private fun logToken(it: Task<*>) {
        Log.d("FIREBASE_TOKEN", it.result as String)
    }

    override fun subscribe() {
        subscribeTrigger.onNext(Unit)
    }

    private fun subscribeOnAllTopic(): Single<Unit> = subscribeOnTopic(
        topic = stringResources.getString(R.string.topic_all, micrositeProvider.microsite),
        key = Prefs.Keys.NotificationTopicAll
    ).subscribeOn(schedulers.io)

    private fun subscribeOnDebugTopic(): Single<Unit> = Single.just(Unit)

    private fun subscribeOnAndroidTopic(): Single<Unit> = subscribeOnTopic(
        topic = stringResources.getString(R.string.topic_android, micrositeProvider.microsite),
        key = Prefs.Keys.NotificationTopicAndroid
    ).subscribeOn(schedulers.io)

    private fun subscribeOnTopic(
        topic: String,
        key: Prefs.Keys
    ): Single<Unit> = if (Prefs.getBoolean(key) == true) {
        Single.just(Unit)
    } else {
        Single.create<Unit> { emitter ->
            FirebaseMessaging.getInstance()
                .subscribeToTopic(topic)
                .addOnSuccessListener {
                    // Only success stores the flag; a cancelled task also emits Unit but leaves
                    // the flag unset, so the next round tries that topic again.
                    Prefs.set(key, true)
                    emitter.onSuccess(Unit)
                }
                .addOnCanceledListener { emitter.onSuccess(Unit) }
                .addOnFailureListener { emitter.onError(it) }
        }.retryWhen { error: Flowable<Throwable> ->
            // Retries up to RETRY_COUNT times, waiting one second longer on each attempt
            val counter = AtomicInteger()
            // The counter is incremented before the timer reads it, so the first failure waits 1 s
            // and the fifth waits 5 s. The sixth failure ends the retry stream, and onErrorReturn
            // then turns the result into Unit.
            error.takeWhile { counter.getAndIncrement() < RETRY_COUNT }.flatMap {
                Flowable.timer(
                    /*delay = */counter.get().toLong(),
                    /*unit = */TimeUnit.SECONDS
                )
            }
        }.doOnError {
        }.onErrorReturn { Unit }
    }

    companion object {
        private const val RETRY_COUNT = 5L
    }
}
