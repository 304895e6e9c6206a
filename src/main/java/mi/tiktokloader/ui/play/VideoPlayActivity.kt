/*
 * Shows a full-screen pager of video fragments, one for each item in the shared PlayerQueue,
 * opened at the index passed to launch. onCreate reads that index from the intent and builds the
 * pager. When a settings flag is on, it also starts AdTrafficGuard. The page-change listener keeps
 * position in step with the selected page, pausing the previous fragment and resuming the new one.
 * So position has to index a fragment in the builder's list.
 */
package mi.tiktokloader.ui.play

import fraud.AdTrafficGuard
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import app.res.BaseActivity
import bility.dy.downloader.R
import app.video.VideoPlayFragment
import mi.tiktokloader.settings.SettingHelper
import app.video.PlayerQueue
import app.video.VideoPagerAdapter

class VideoPlayActivity : BaseActivity() {

    /**
     * Index of the page on screen. It starts from the intent extra and is updated in
     * onPageSelected.
     */
    private var position: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_video_play
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readPositionFromIntent()
        setupUi()

        if (SettingHelper.isReviewVideoInterstitialAdOn()) {
            AdTrafficGuard.start()
        }
    }

    private fun readPositionFromIntent() {
        intent?.let {
            // If the extra is missing, this defaults to 0, the first queue item.
            position = it.getIntExtra(PARAM_POSITION, 0)
        }
    }

    private fun setupUi() {

        // Display cutout mode exists from API 28. The field is set by reflection, and any
        // exception is swallowed, which leaves the default mode in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window?.apply {
                val params = attributes
                try {
                    val cutoutMode = params.javaClass.getField("layoutInDisplayCutoutMode")
                    val shortEdge = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    cutoutMode.set(params, shortEdge)
                    // Assigning the params back to attributes hands the changed value to the
                    // window, which editing the field alone does not do.
                    attributes = params
                } catch (ignored: Exception) {
                }
            }
        }

        setToolbarBackground(resources.getDrawable(R.drawable.slide_video_toolbar_bg))
        setStatusBarBackground(resources.getDrawable(R.drawable.slide_video_statusbar_bg))
        toolbar.setNavigationIcon(R.drawable.ic_back)

        val builder = VideoPagerAdapter.Builder(supportFragmentManager)
        // Fragments are created from an index only, so each page is tied to a queue slot, and the
        // queue size at this moment sets the page count.
        for ((index, _) in PlayerQueue.getInstance().items.withIndex()) {
            builder.add(VideoPlayFragment.newInstance(index))
        }
        val adapter = builder.build()
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        viewPager.currentItem = position
        // Keeps one page on each side alive, while only the selected page is resumed by the
        // listener below.
        viewPager.offscreenPageLimit = 1
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(page: Int) {
                // Example: moving from page 2 to page 3 pauses fragment 2, resumes fragment 3 and
                // sets position to 3. Selecting the current page again does nothing.
                if (position != page) {
                    val lastFragment = builder.fragments[position] as VideoPlayFragment
                    lastFragment.pausePlayback()

                    val nextFragment = builder.fragments[page] as VideoPlayFragment
                    nextFragment.resumePlayback()

                    position = page
                }
            }

        })
    }

    companion object {
        private const val PARAM_POSITION = "param_position"

        /**
         * Only the index is passed, and the pages come from PlayerQueue, so the queue must already
         * hold the items to show.
         */
        fun launch(context: Context, position: Int) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra(PARAM_POSITION, position)
            context.startActivity(intent)
        }
    }

}
