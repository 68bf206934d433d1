package com.cysavio.utilities

import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The value under key, or null when the object has no such key. A JSON null stays a JsonNull.
 */
fun JsonObject.getAfterCheck(key: String): JsonElement? {
    return if (has(key)) get(key) else null
}

@JvmName("getAfterCheckIn")
fun getAfterCheck(json: JsonObject, key: String): JsonElement? = json.getAfterCheck(key)

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("goneView")
fun gone(view: View) = view.gone()

fun Context.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, duration).show()
}

/** A null or blank message shows nothing. */
@JvmName("toastIn")
fun toast(ctx: Context, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (msg.isNullOrBlank()) return
    ctx.toast(msg, duration)
}

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.add(this)
    return this
}

/** Runs the request on the io scheduler and delivers its result on the main thread. */
fun <T> Flowable<T>.performOnBackOutOnMain(scheduler: Scheduler): Flowable<T> =
    subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())

/** Runs the request on the io scheduler; the result stays on that thread. */
fun <T> Flowable<T>.performOnBack(scheduler: Scheduler): Flowable<T> =
    subscribeOn(scheduler.io())
