/*
 * Provides RxJava transformers that set which scheduler runs a request and which one delivers its
 * results.
 */
package com.zenbeza.colorimeter.retrofit

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 请求线程切换
 */
object Transformer {

    /**
     * 子线程请求，主线程回调
     */
    fun <T> setThread(): ObservableTransformer<T, T> = ObservableTransformer {
        // The request runs on the io pool, and results are delivered on the Android main thread,
        // where callbacks may update views.
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 子线程请求，子线程回调（回调里写数据库）
     */
    fun <T> setIoThread(): ObservableTransformer<T, T> = ObservableTransformer {
        // Results also arrive on the io pool, so these callbacks must not touch views.
        it.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
    }
}
