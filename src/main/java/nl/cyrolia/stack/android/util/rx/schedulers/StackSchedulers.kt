/*
 * Wraps a one-thread executor as an Rx scheduler, so work scheduled on it runs serially on one
 * thread.
 */
package nl.cyrolia.stack.android.util.rx.schedulers

import java.util.concurrent.Executors
import rx.Scheduler
import rx.schedulers.Schedulers

object StackSchedulers {
    private val threadPoolWithOneThread = Executors.newFixedThreadPool(1)
    val threadPoolScheduler: Scheduler = Schedulers.from(threadPoolWithOneThread)
}
