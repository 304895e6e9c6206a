/*
 * Same flow as OKChecker but resolves through LinkResolver.resolveTt: an empty URL or a false
 * verify result ends in onFailure for the link.
 */
package mi.tiktokloader.loader.fetcher

import fc.LinkResolver
import io.reactivex.disposables.Disposable
import mc.CheckCallback

class TTOKChecker {

    private var job: Disposable? = null
    private var listener: CheckCallback? = null

    fun cancel() {
        if (job?.isDisposed == false) {
            job?.dispose()
        }
        // Fires even if the job had already finished.
        listener?.onFailure("")
    }

    fun check(link: String, checkerListener: CheckCallback) {
        listener = checkerListener
        // A new check drops the previous resolution first.
        if (job?.isDisposed == false) job?.dispose()
        checkerListener.onStart(link)
        job = LinkResolver.resolveTt(link) { url ->
            if (url.isNotEmpty()) {
                checkerListener.verify(link, url) { res ->
                    if (res) {
                        // nothing
                    } else {
                        checkerListener.onFailure(link)
                    }
                }
            } else {
                checkerListener.onFailure(link)
            }
        }
    }
}
