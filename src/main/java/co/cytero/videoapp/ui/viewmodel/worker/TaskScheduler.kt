/*
 * Runs one-time reactive tasks keyed by a string tag and exposes each run's progress as a status
 * stream. A OneTimeTask is checked against the tag registry, where its TaskPolicy decides whether
 * an existing run is replaced or reused. New runs are subscribed at once, stored under their tag
 * and removed when they complete or fail. Status changes are also forwarded as TaskInfo to the
 * subjects that subscribeForTaskInfo hands out per class.
 */
package co.cytero.videoapp.ui.viewmodel.worker

import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

interface TaskScheduler {

    fun schedule(taskRequest: TaskRequest): Observable<TaskStatus>
    fun subscribeForTaskInfo(taskType: Class<*>): Observable<TaskInfo>

    class Impl(private val parentDisposable: AddDisposable) : TaskScheduler {
        private val tasks: MutableMap<String, TaskData> = ConcurrentHashMap()
        private val subscribers = ConcurrentHashMap<Class<*>, Subject<TaskInfo>>()

        // Any request type other than OneTimeTask is not run and yields a single Failed status.
        override fun schedule(taskRequest: TaskRequest): Observable<TaskStatus> = when (taskRequest) {
            is OneTimeTask -> enqueueOneTimeTask(taskRequest)
            else -> Observable.just(TaskStatus.Failed)
        }

        // Repeated calls with one class share a PublishSubject, so only TaskInfo emitted after
        // subscribing arrives; notifySubscribers looks up the runtime class of the request's task
        // function.
        override fun subscribeForTaskInfo(taskType: Class<*>): Observable<TaskInfo> =
            subscribers.getOrPut(taskType) { PublishSubject.create() }

        private fun enqueueOneTimeTask(taskRequest: OneTimeTask): Observable<TaskStatus> {
            val taskData = tasks[taskRequest.tag]
            return if (taskData != null) {
                // Replace disposes the registered run and starts the new one under the same tag;
                // Drop never invokes the new task and returns the existing run's status stream.
                when (taskRequest.taskPolicy) {
                    TaskPolicy.Replace -> replaceTask(taskRequest, taskData)
                    TaskPolicy.Drop -> dropTask(taskData)
                }
            } else {
                runOneTimeTask(taskRequest)
            }
        }

        // The status is a BehaviorSubject, so the caller gets the existing run's current status at
        // once, then its later updates.
        private fun dropTask(taskData: TaskData): Observable<TaskStatus> = taskData.status

        private fun replaceTask(taskRequest: OneTimeTask, taskData: TaskData): Subject<TaskStatus> {
            cancelTask(taskData)
            return runOneTimeTask(taskRequest)
        }

        private fun runOneTimeTask(taskRequest: OneTimeTask): Subject<TaskStatus> {
            val taskData = doTask(taskRequest)

            tasks[taskRequest.tag] = taskData
            // A task that finished during subscribe in doTask ran its completion handler before
            // this entry existed, so that handler removed nothing and the entry is removed here.
            if (taskData.disposable.isDisposed) {
                tasks.remove(taskRequest.tag)
            }

            parentDisposable += taskData.disposable
            parentDisposable += taskData.status.subscribeNoErrors { notifySubscribers(taskRequest, it) }

            return taskData.status
        }

        private fun doTask(taskRequest: OneTimeTask): TaskData {
            // Enqueued holds only until doOnSubscribe switches the status to Running when the
            // task's source signals subscription.
            val statusSubject = BehaviorSubject.createDefault<TaskStatus>(TaskStatus.Enqueued)

            val disposable = taskRequest.task()
                .doOnSubscribe { statusSubject.onNext(TaskStatus.Running) }
                .subscribe(
                    {
                        when (it) {
                            is TaskResult.Success -> statusSubject.onNext(TaskStatus.Succeeded)
                            is TaskResult.Error -> statusSubject.onNext(TaskStatus.Failed)
                        }
                    },
                    {
                        statusSubject.onNext(TaskStatus.Failed)
                        // Removing by tag also completes the status stream, ending the forwarding
                        // subscription made in runOneTimeTask.
                        cancelTask(taskRequest.tag)
                    },
                    // A finished task is dropped from the registry
                    { cancelTask(taskRequest.tag) }
                )

            return TaskData(disposable, statusSubject)
        }

        private fun notifySubscribers(taskRequest: TaskRequest, taskStatus: TaskStatus) {
            subscribers[taskRequest.task::class.java]?.let {
                it.onNext(TaskInfo(taskRequest, taskStatus))
            }
        }

        private fun cancelTask(tag: String) {
            val taskData = tasks.remove(tag)
            if (taskData != null) {
                cancelTask(taskData)
            }
        }

        private fun cancelTask(taskData: TaskData) {
            taskData.status.onComplete()
            taskData.disposable.dispose()
        }

        private data class TaskData(val disposable: Disposable, val status: Subject<TaskStatus>)
    }

    data class TaskInfo(val taskRequest: TaskRequest, val taskStatus: TaskStatus)
}

/**
 * Schedules [task] once under the tag [processingId]; [taskPolicy] decides what happens when a task
 * with that tag is still registered.
 */
fun TaskScheduler.enqueueOneTimeTask(
    task: () -> Observable<TaskResult>,
    processingId: String,
    taskPolicy: TaskPolicy
): Observable<TaskStatus> = schedule(OneTimeTask(task, processingId, taskPolicy))
