package fc

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Fetches the page behind a link (redirects followed) off the main thread and hands its body to
 * the callback on the main thread: "" when the request fails or the answer is not a success.
 * Disposing the result cancels the request and drops the callback.
 */
object LinkResolver {
    private val client by lazy { OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build() }

    /** The share or video page (HTML). */
    fun resolveOk(link: String, callback: (String) -> Unit): Disposable = fetch(link, "text/html,*/*", callback)

    /** The TikTok link's JSON answer. */
    fun resolveTt(link: String, callback: (String) -> Unit): Disposable = fetch(link, "application/json,*/*", callback)

    private fun fetch(link: String, accept: String, callback: (String) -> Unit): Disposable {
        val call = client.newCall(Request.Builder().url(link).header("Accept", accept).build())
        return Single.fromCallable {
            try {
                call.execute().use { if (it.isSuccessful) it.body?.string().orEmpty() else "" }
            } catch (e: IOException) {
                ""
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { call.cancel() }
            .subscribe({ callback(it) }, { callback("") })
    }
}
