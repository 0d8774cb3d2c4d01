// Stand-in for Fotoapparat (a camera library; not reachable here, and there is no camera): only the
// members this app calls.
package io.fotoapparat.result.adapter.rxjava2

import io.fotoapparat.result.PendingResult
import io.reactivex.Single

fun <T> PendingResult<T>.toSingle(): Single<T> = Single.fromFuture(future)
