package com.pritelor.deepmaps

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapRegion
import io.reactivex.SingleEmitter

/**
 * Calling onError after disposal would send the error to the global RxJava error handler, so it is
 * skipped.
 */
fun SingleEmitter<DeepMapResult>.DeepMapResultOnErrorIfNotDisposed(throwable: Throwable) {
    if(!this.isDisposed) {
        this.onError(throwable)
    }
}

fun SingleEmitter<MapRegion>.MapRegionOnErrorIfNotDisposed(throwable: Throwable) {
    if(!this.isDisposed) {
        this.onError(throwable)
    }
}

fun SingleEmitter<Long>.LongOnErrorIfNotDisposed(throwable: Throwable) {
    if(!this.isDisposed) {
        this.onError(throwable)
    }
}
