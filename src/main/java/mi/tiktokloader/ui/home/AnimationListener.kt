/*
 * Handles the start and end of a slide animation. On start it moves the view down by half its
 * height, passes it to DialogUtils.showView and brings the activity's view pager to the front.
 * When a reversed animation ends, it hides the view and brings the toolbar to the front.
 */
package mi.tiktokloader.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import download.DialogUtils

class AnimationListener(private val view: View, private val height: Int, private val wrapper: HomePageWebCoreAnimateWrapper) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)

        view.y = (height / 2).toFloat()
        DialogUtils.showView(view)

        HomePageWebCoreAnimateWrapper.forwardToFront(wrapper, false)
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        super.onAnimationEnd(animation, isReverse)
        if (isReverse) {
            DialogUtils.hideView(view)

            HomePageWebCoreAnimateWrapper.forwardToFront(wrapper, true)
        }
    }

}
