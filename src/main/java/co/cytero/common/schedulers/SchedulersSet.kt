package co.cytero.common.schedulers

import io.reactivex.Scheduler

/**
 * The schedulers a class works on, injected so tests can swap them.
 */
interface SchedulersSet {
    val main: Scheduler
    val io: Scheduler
    val computation: Scheduler
}
