/*
 * Hosts the app's two-page home screen: a view pager holding a home page and a downloaded-list
 * page, kept in step with a bottom tab bar, plus buttons that open settings or fire a view intent
 * for an external URI. onCreate sets the layout, starts the unread-download badge stream, logs an
 * app-start event and then wires the views. The badge stream runs on an IO scheduler and hands
 * each list to the main thread, where its size is shown on tab 1. The subscription is kept in a
 * field so onDestroy can cancel it.
 */
package mi.tiktokloader

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import bility.dy.downloader.R
import app.res.ViewIds
import com.roughike.bottombar.BottomBar
import model.DownloadItem
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.ui.download.downloaded.DownloadedListFragment
import mi.tiktokloader.ui.home.HomePageFragment
import mi.tiktokloader.ui.setting.SettingActivity
import mi.tiktokloader.widget.HackyViewPager
import analytics.Analytics
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import download.StatusBarUtils

class HomeActivity : AppCompatActivity() {

    companion object {
        private val tabTitles = arrayOf("首页", "下载")
    }

    /**
     * Set in onSubscribe and null until the badge stream subscribes, so onDestroy skips the cancel
     * if that never happened.
     */
    private var badgeSubscription: Subscription? = null

    private fun updateTabBadge() {
        AppDataBase.getInstance().getDownloadInfoDao().observeUnread()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<DownloadItem>>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(s: Subscription?) {
                        // Unbounded demand: a Reactive Streams publisher delivers nothing to
                        // onNext until something is requested, so this lets every emitted list
                        // through. It is cancelled in onDestroy.
                        badgeSubscription = s
                        s?.request(Long.MAX_VALUE)
                    }

                    // Tab 1 is the downloaded-list page in HomePagerAdapter; the badge shows the
                    // list size, so three unread items give 3 and a null list gives 0.
                    override fun onNext(t: List<DownloadItem>?) {
                        findViewById<BottomBar>(ViewIds.bottomBar)
                                .getTabAtPosition(1)
                                .setBadgeCount(t?.size ?: 0)
                    }

                    // An error ends the stream without any handling, and the badge keeps its last
                    // count.
                    override fun onError(t: Throwable?) {
                    }

                })
    }

    private fun trackAppStart() {
        updateTabBadge()
        Analytics.logEvent("app_start")
    }


    private fun initView() {
        findViewById<ImageView>(ViewIds.settingButton).setOnClickListener {
            SettingActivity.start(this)
        }
        findViewById<ImageView>(ViewIds.openAppButton).setOnClickListener {
            openDouyinApp()
        }
        // Keep the title bar below the status bar
        StatusBarUtils.getStatusBarHeight(this)
                .takeIf { it > 0 }?.run {
                    // Posted to run on a later main-thread message; inside run, this is the
                    // height, so a 63 px status bar gives 63 px of top padding.
                    findViewById<LinearLayout>(ViewIds.titleBar).post {
                        findViewById<LinearLayout>(ViewIds.titleBar).setPadding(0, this, 0, 0)
                    }
                }
        findViewById<HackyViewPager>(ViewIds.viewPager).run {
            adapter = HomePagerAdapter(supportFragmentManager)
            setCanScroll(false)
            // The tab id is ignored: the posted block reads the bar's current position once
            // selection settles and moves the pager there, so tab order must match the adapter's
            // page order.
            this@HomeActivity.findViewById<BottomBar>(ViewIds.bottomBar).setOnTabSelectListener { tabId ->
                this@HomeActivity.findViewById<BottomBar>(ViewIds.bottomBar).post {
                    this@HomeActivity.findViewById<HackyViewPager>(ViewIds.viewPager).currentItem = this@HomeActivity.findViewById<BottomBar>(ViewIds.bottomBar).getCurrentTabPosition()
                }
            }
            // When the adapter is swapped, the bar is reselected to match the pager's current
            // page.
            addOnAdapterChangeListener { viewPager, oldAdapter, newAdapter ->
                this@HomeActivity.findViewById<BottomBar>(ViewIds.bottomBar).selectTabAtPosition(viewPager.currentItem)
            }
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                // Mirrors page changes back to the bar and logs the new index, for example
                // selected = 1 for the downloaded page.
                override fun onPageSelected(position: Int) {
                    this@HomeActivity.findViewById<BottomBar>(ViewIds.bottomBar).selectTabAtPosition(position)
                    Analytics.logEvent("tab_change"){
                        putInt("selected", position)
                    }
                }
            })
        }
    }

    private fun openDouyinApp() {
        // Any failure to start the activity, such as no app handling the URI scheme, is caught and
        // only printed.
        try {
            if (packageName != null) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1128://aweme/"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Keep the app alive in the background instead of finishing it
    override fun onBackPressed() {
        moveTaskToBack(true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because initView and the badge callback look up their
        // views by id.
        setContentView(R.layout.activity_main)
        trackAppStart()
        initView()
    }

    override fun onDestroy() {
        // Stops further badge lists from reaching onNext, which would look up views on a destroyed
        // activity.
        badgeSubscription?.cancel()
        super.onDestroy()
    }

    /**
     * Both fragments are created once per adapter, and getItem returns those same instances; page
     * 0 is home and page 1 is the downloaded list, matching the bottom bar's tab order.
     */
    class HomePagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
        private val fragments: MutableList<Fragment> = mutableListOf()
        init {
            fragments.clear()
            fragments.add(HomePageFragment())
            fragments.add(DownloadedListFragment())
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }


}
