// Stand-in for Google Play services Tasks (not reachable here): only the members this app calls.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/**
 * A result that completes once; listeners run on the main looper after completion, also when they
 * are added later.
 */
class Task<TResult> internal constructor() {
    private val done = CountDownLatch(1)
    private var value: TResult? = null
    private var failure: Exception? = null
    private val waiting = ArrayList<Runnable>()

    val isComplete: Boolean get() = done.count == 0L
    val isSuccessful: Boolean get() = isComplete && failure == null
    val isCanceled: Boolean get() = false
    val exception: Exception? get() = if (isComplete) failure else null

    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() {
            check(isComplete) { "Task is not yet complete" }
            // This throws a plain RuntimeException here; the real result getter throws
            // RuntimeExecutionException around the failure.
            failure?.let { throw RuntimeException(it) }
            return value as TResult
        }

    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult {
        failure?.let { if (exceptionType.isInstance(it)) throw exceptionType.cast(it)!! }
        return result
    }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> =
        whenDone { listener.onComplete(this) }

    /**
     * The activity is ignored here; the real listener is removed when that activity stops.
     */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> =
        addOnCompleteListener(listener)

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> =
        whenDone { if (failure == null) listener.onSuccess(value as TResult) }

    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<TResult>): Task<TResult> =
        addOnSuccessListener(listener)

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> =
        whenDone { failure?.let { listener.onFailure(it) } }

    fun addOnFailureListener(activity: Activity, listener: OnFailureListener): Task<TResult> =
        addOnFailureListener(listener)

    internal fun complete(result: TResult?, error: Exception? = null): Task<TResult> {
        val run: List<Runnable>
        synchronized(waiting) {
            check(!isComplete) { "Task is already complete" }
            value = result
            failure = error
            done.countDown()
            run = ArrayList(waiting)
            waiting.clear()
        }
        run.forEach { post(it) }
        return this
    }

    internal fun await(): TResult {
        // There is no main-thread check here; the real Tasks.await throws IllegalStateException on
        // the main thread, where this would block.
        done.await()
        failure?.let { throw ExecutionException(it) }
        return result
    }

    private fun whenDone(action: () -> Unit): Task<TResult> {
        val r = Runnable(action)
        synchronized(waiting) {
            if (!isComplete) {
                waiting.add(r)
                return this
            }
        }
        post(r)
        return this
    }

    private fun post(r: Runnable) {
        Handler(Looper.getMainLooper()).post(r)
    }
}

object Tasks {
    /** Blocks the calling thread until the task completes; a failure comes as ExecutionException. */
    @JvmStatic
    fun <TResult> await(task: Task<TResult>): TResult = task.await()

    internal fun <TResult> forResult(result: TResult?): Task<TResult> = Task<TResult>().complete(result)

    internal fun <TResult> forException(e: Exception): Task<TResult> = Task<TResult>().complete(null, e)
}
