/*
 * Slides a link-preview container up from the bottom of the home page and back down. onStartCheck
 * stores the link and checks it with canShowLink. If the check passes, it fills in the link text,
 * wires the discover and close buttons and starts a 250 ms animator from 0 to 1. Each animator
 * update moves the container, and its AnimationListener changes visibility and the z-order of the
 * view pager and toolbar. Closing reverses that same animator, so closeWebCore only acts through
 * the close button wired by the last onStartCheck. Each button click logs an analytics event and
 * posts a WebCoreEvent.
 */
package mi.tiktokloader.ui.home

import analytics.Analytics
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import bility.dy.downloader.R
import download.AdCacheCleaner
import mi.tiktokloader.loader.LoaderCore
import mi.tiktokloader.utils.EventBusInstance
import webcore.WebCoreEvent

class HomePageWebCoreAnimateWrapper(private val fragment: HomePageFragment) {

    /**
     * Last link passed to onStartCheck. canShowLink tests it, so closeWebCore acts only if the
     * most recent link passes the check.
     */
    private var currentLink = ""

    fun closeWebCore() {
        if (!canShowLink()) return
        val view = this.fragment.view ?: return
        val webviewContainer = view.findViewById<View>(R.id.webviewContainer) ?: return
        val closeButton = webviewContainer.findViewById<View>(R.id.core_iv_close)
        closeButton?.performClick()
    }

    fun onStartCheck(link: String) {
        currentLink = link
        if (!canShowLink()) return

        val view = this.fragment.view ?: return
        val webviewContainer = view.findViewById<View>(R.id.webviewContainer) ?: return
        // Read once here and shared by the update listener and AnimationListener. If the container
        // has not been laid out yet, this is 0 and the slide moves nothing.
        val height = webviewContainer.height

        val coreLink = webviewContainer.findViewById<TextView>(R.id.core_link)
        coreLink?.text = link

        val discover = webviewContainer.findViewById<View>(R.id.core_iv_discover)
        discover?.setOnClickListener { onDiscoverClick(it) }

        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.addUpdateListener { applySlideOffset(webviewContainer, height, it) }
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addListener(AnimationListener(webviewContainer, height, this))
        animator.duration = 250
        animator.start()

        val closeButton = webviewContainer.findViewById<View>(R.id.core_iv_close)
        // The click handler captures this animator, so a close reverses the same animation, and
        // the reversed end hides the container through AnimationListener.
        closeButton?.setOnClickListener { onCloseClick(animator, it) }

        webviewContainer.bringToFront()
    }

    // Slides the container up from the bottom as the animation progresses
    private fun applySlideOffset(root: View, height: Int, animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        // Worked example: with height 800 and animated value 0.25, y is 600; at value 1, y is 0.
        root.y = (1 - animatedValue) * height
    }

    private fun onDiscoverClick(view: View) {
        Analytics.logEvent("web_check_click") {
            putString("button", "discover")
        }
        EventBusInstance.instance.post(WebCoreEvent().apply { setDiscover(true) })
    }

    private fun onCloseClick(animator: ValueAnimator, view: View) {
        Analytics.logEvent("web_check_click") {
            putString("button", "close")
        }

        animator.reverse()
        EventBusInstance.instance.post(WebCoreEvent().apply { setClose(true) })
    }

    private fun canShowLink(): Boolean {
        // Both the AdCacheCleaner flag and the link-type test must pass before anything is shown
        // or closed.
        if (!AdCacheCleaner.isEnabled()) return false

        return LoaderCore.isWebViewLink(currentLink)
    }

    // true brings the toolbar to the front, false the view pager
    private fun bringHostViewToFront(toToolbar: Boolean) {
        val hostView = if (toToolbar) {
            // If the fragment has no activity or the view is absent, the function returns without
            // changing the z-order.
            fragment.activity?.findViewById<View>(R.id.toolbar) ?: return
        } else {
            fragment.activity?.findViewById<View>(R.id.view_pager) ?: return
        }
        hostView.bringToFront()
    }

    companion object {
        /**
         * Static entry point that lets AnimationListener reach the private bringHostViewToFront.
         */
        fun forwardToFront(wrapper: HomePageWebCoreAnimateWrapper, toToolbar: Boolean) {
            wrapper.bringHostViewToFront(toToolbar)
        }
    }

}
