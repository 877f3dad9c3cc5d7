/*
 * Lets a Single report an error only while its subscriber is still listening.
 */
package com.pritelor.deepmaps

import com.pritelor.deepmaps.data.DeepMapResult
import com.pritelor.deepmaps.data.MapRegion
import io.reactivex.SingleEmitter

/**
 * JvmName is needed because the three overloads differ only in their generic type, which erases to
 * the same JVM signature. Skipping onError once disposed keeps the error from reaching RxJava's
 * global handler as undeliverable.
 */
@JvmName("deepMapResultOnErrorIfNotDisposed")
fun SingleEmitter<DeepMapResult>.onErrorIfNotDisposed(throwable: Throwable) {
    if(!this.isDisposed) {
        this.onError(throwable)
    }
}

@JvmName("mapRegionOnErrorIfNotDisposed")
fun SingleEmitter<MapRegion>.onErrorIfNotDisposed(throwable: Throwable) {
    if(!this.isDisposed) {
        this.onError(throwable)
    }
}

@JvmName("longOnErrorIfNotDisposed")
fun SingleEmitter<Long>.onErrorIfNotDisposed(throwable: Throwable) {
    if(!this.isDisposed) {
        this.onError(throwable)
    }
}
