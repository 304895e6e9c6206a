/*
 * Checks a link either by handing a token from LinkParser straight to verify, or by loading the
 * link in the given WebView and polling its HTML. Each page start arms a 30 s CheckTimer whose 1.5
 * s ticks inject a script calling JsBridge.showSource, which forwards the HTML to verify on the
 * main thread. A true verdict stops the timer, while expiry logs an event, reports failure and
 * blanks the page. WebCoreEvent posts on the event bus can ask for the source or cancel. The link,
 * listener and timer fields are shared by all these paths and replaced on each check.
 */
package mi.tiktokloader.loader.fetcher

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import bility.dy.downloader.R
import com.google.common.eventbus.Subscribe
import webcore.WebCoreEvent
import link.LinkClassifier
import lc.LinkParser
import mc.CheckCallback
import mi.tiktokloader.utils.EventBusInstance
import analytics.Analytics
import download.AdCacheCleaner

class WebViewChecker(val webView: WebView) {

    private var link: String? = null
    /**
     * JavascriptInterface methods run off the main thread, so WebView and timer work is posted
     * through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: CheckCallback? = null
    private var timer: CountDownTimer? = null

    init {
        configureWebView()
    }

    private fun cancelTimer() {
        postToMain {
            timer?.cancel()
            timer = null
        }
    }

    // Asks the loaded page to hand its HTML back through the JS bridge
    private fun requestSource() {
        // Backslashes are escaped before quotes so the link fits in a single-quoted JS string;
        // reversing the order would double the backslash added for each quote.
        webView.loadUrl("javascript:window.java_obj.showSource('${link?.replace("\\", "\\\\")?.replace("'", "\\'")}'," +
                "document.getElementsByTagName('html')[0].innerHTML)")
    }

    private fun findProgressBar(view: WebView?): ProgressBar? {
        // Yields null when the parent is not a FrameLayout or has no progress_bar child.
        return view?.parent?.let { parent ->
            val container = parent as? FrameLayout
            container?.findViewById<ProgressBar>(R.id.progress_bar)
        }
    }

    private fun configureWebView() {
        webView.also { view ->
            view.settings.also { set ->
                set.domStorageEnabled = true
                set.defaultTextEncodingName = "UTF-8"
                set.allowContentAccess = true
                set.allowFileAccess = true
                set.javaScriptEnabled = true
            }
            // The name java_obj must match the script built in requestSource.
            view.addJavascriptInterface(JsBridge(this), "java_obj")
            // Remote debugging of the page and its bridge only in a debuggable build
            WebView.setWebContentsDebuggingEnabled((view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            view.webViewClient = PageClient()
            view.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, progress: Int) {
                    super.onProgressChanged(view, progress)
                    val bar = findProgressBar(view)
                    bar?.progress = progress
                }
            }
            // Registration lets the @Subscribe method reCheck receive WebCoreEvent posts.
            EventBusInstance.instance.register(this)
        }
    }

    private fun onHtmlLoadSuccess(url: String, html: String) {
        postToMain {
            // A false verdict changes nothing, so the timer keeps polling until it expires.
            listener?.verify(url, html) { res ->
                if (res) {
                    cancelTimer()
                    // The page is blanked only while AdCacheCleaner reports not cleaned.
                    if (!AdCacheCleaner.isCleaned()) {
                        stopAndBlankPage()
                    }
                }
            }
        }
    }

    private fun postToMain(block: () -> Unit) {
        handler.post { block() }
    }

    private fun startTimer() {
        timer?.cancel()
        timer = null
        // 30000 ms with 1500 ms ticks gives about 20 source requests before onFinish.
        timer = CheckTimer(30000)
        timer?.start()
    }

    private fun stopAndBlankPage() {
        postToMain {
            webView.also {
                it.stopLoading()
                it.removeAllViews()
                it.loadUrl("about:blank")
            }
        }
    }

    private fun setUserAgent(url: String?) {
        try {
            val settings = webView.settings
            val stdUa = settings.userAgentString
            val userAgent = settings.userAgentString
            // If the agent has no "(" or ")", this substring throws and the catch leaves the agent
            // and scale unchanged.
            val oldAgent = userAgent.substring(stdUa.indexOf("("), stdUa.indexOf(")") + 1)
            val customUserAgent = if (LinkClassifier.needsMobileAgent(url ?: "")) {
                "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Mobile Safari/537.36"
            } else {
                // Only the desktop branch adjusts viewport and zoom; the mobile branch keeps the
                // current settings.
                webView.settings.useWideViewPort = false
                webView.settings.setSupportZoom(true) //很明显，这个是支持页面缩放的
                webView.settings.builtInZoomControls = true
                webView.settings.loadWithOverviewMode = false
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/96.0.4664.93 Safari/537.36"
            }
            settings.userAgentString = customUserAgent
            webView.setInitialScale(100)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cancel() {
        cancelTimer()
        webView.also {
            it.stopLoading()
            it.loadUrl("about:blank")
        }
        // Failure is reported for the current link, or an empty string if none was checked.
        listener?.onFailure(link ?: "")
    }

    fun check(link: String, checkerListener: CheckCallback) {
        this.link = link
        this.listener = checkerListener
        val token = LinkParser.extractToken(link)
        // With a token the WebView and timer are never used, and verify gets a null callback.
        if (!token.isNullOrEmpty()) {
            listener?.onStart(link)
            listener?.verify(link, token, null)
            return
        }
        // The agent is set before loading so the first request already uses it.
        setUserAgent(link)
        webView.loadUrl(link)
        checkerListener.onStart(link)
    }

    @Subscribe
    fun reCheck(checkEvent: WebCoreEvent) {
        if (checkEvent.wantsSource()) {
            requestSource()
        } else if (checkEvent.wantsCancel()) {
            cancel()
        }
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
            super.onPageStarted(view, url, bitmap)
            // Each redirect restarts the 30 s window, while about:blank loads from cancel or
            // timeout do not start it.
            if (!url.isNullOrEmpty() && !url.contains("blank")) startTimer()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Every navigation stays in this WebView, so redirects also pass through
            // onPageStarted.
            view.loadUrl(url)
            return true
        }
    }

    inner class CheckTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1500) {
        override fun onFinish() {
            // Cleared first so later code sees no running timer.
            timer = null
            Analytics.logEvent("check_time_out")
            listener?.onFailure(link ?: "")
            stopAndBlankPage()
        }

        override fun onTick(millisUntilFinished: Long) {
            requestSource()
        }
    }

    class JsBridge(private val core: WebViewChecker) {
        @JavascriptInterface
        fun showDescription(str: String) {
            println("====>html=$str")
        }

        @JavascriptInterface
        fun showSource(url: String, html: String) {
            println("====>url=$url")
            // Runs on the bridge thread; onHtmlLoadSuccess moves the work to the main thread.
            core.onHtmlLoadSuccess(url, html)
        }
    }
}
