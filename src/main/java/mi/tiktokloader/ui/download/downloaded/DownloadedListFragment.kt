/*
 * Lists the saved downloads as the database changes, opens a tapped item in the video player or
 * the gallery, and on return from that viewer may show an interstitial ad and a one-time rating
 * prompt. Each database emission reaches the main thread, replaces the adapter's data, toggles the
 * empty image and, if the list is not empty, loads a banner into a header container. A tap sets
 * navigating and preloads the interstitial, and the next onResume reads that flag before clearing
 * it. Unread items are marked read when the page becomes visible or its view is destroyed.
 */
package mi.tiktokloader.ui.download.downloaded

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res.ViewIds
import app.video.PlayerQueue
import bility.dy.downloader.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.gms.ads.AdSize
import com.vungle.ads.BannerAdSize
import download.DialogUtils
import model.DownloadItem
import record.DownloadUtil
import mi.tiktokloader.ad.ADThirdManager
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.db.database.AppDataBase
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.ui.gallery.GalleryActivity
import mi.tiktokloader.ui.play.VideoPlayActivity
import java.io.File

class DownloadedListFragment : Fragment(), BaseQuickAdapter.OnItemClickListener {

    private var rateDialog: Dialog? = null
    /**
     * Allows one rating attempt per fragment instance; it is set before the preference check, so
     * the preference is read at most once.
     */
    private var rateShown: Boolean = false
    /**
     * True only from an item tap until the next onResume clears it.
     */
    var navigating: Boolean = false
    lateinit var listAdapter: DownloadedListAdapter
    private var adContainer: FrameLayout? = null

    private fun loadDownloads() {
        // The subscription keeps delivering, so later inserts and updates also reach onDataLoaded
        // on the main thread.
        AppDataBase.getInstance().downloadInfoDao.observeAll().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onDataLoaded, this::onLoadError)
    }

    private fun onDataLoaded(list: List<DownloadItem>?) {
        if (list != null) {
            System.out.println("aaa ===== " + list.size)
        }

        // Emissions can arrive after the view is gone; those are dropped, as is a null list.
        if (isDetached || view == null || list == null) return

        showItems(list)
    }

    private fun onLoadError(throwable: Throwable) {
        // load errors are ignored
    }

    private fun initAds() {
        if (SettingHelper.isReviewVideoInterstitialAdOn()) {
            AdMobManager.preLoadInterest(requireContext())
        }
    }

    /**
     * Sets fileRead from 0 to 1 on the adapter's items in place and writes back only the changed
     * items, in one batch on the IO scheduler; flags 0,1,0 give a batch of two.
     */
    private fun markItemsViewed() {
        val items = mutableListOf<DownloadItem>()
        if (listAdapter.data?.isNotEmpty() == true) {
            listAdapter.data?.forEach {
                if (it.fileRead == 0) {
                    it.fileRead = 1
                    items.add(it)
                }
            }
        }

        if (items.isNotEmpty()) {
            AppDataBase.getInstance().downloadInfoDao.update(items).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()
        }
    }

    private fun showInterstitialAd() {
        if (SettingHelper.isReviewVideoInterstitialAdOn()) {
            if (navigating) {
                AdMobManager.showInterstitial(requireContext())
            }
        }
    }

    private fun showRateDialog() {
        if (rateShown || !navigating) return
        rateShown = true

        // The callback below sets sp_rate whichever button was chosen, so the prompt is not shown
        // again after any answer.
        val hasRated = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("sp_rate", false)
        if (hasRated) return

        val activity = activity ?: return
        rateDialog?.apply {
            dismiss()
            rateDialog = null
        }

        rateDialog = DialogUtils.showDialog(activity, getString(R.string.rate_title), getString(R.string.rate_content), getString(R.string.rate_btn), getString(R.string.rate_close), false) { positive, neutral ->
            if (positive) {
                try {
                    // On the positive button this opens the app's own store page in the Play Store
                    // app.
                    context?.packageName?.let {
                        val uri = Uri.parse("market://details?id=$it")
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        goToMarket.setPackage("com.android.vending")
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context?.startActivity(goToMarket)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("sp_rate", true).apply()
        }
    }

    private fun showItems(list: List<DownloadItem>) {
        if (view == null) return

        listAdapter.setNewData(list)
        (requireView().findViewById<ImageView>(ViewIds.emptyView))?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

        if (list.isEmpty()) {
            return
        }

        when {
            SettingHelper.isLiftDownloadedListBannerOn() -> {
                adContainer?.let {
                    ADThirdManager.loadBanner(requireContext(), it, "DOWNLOAD_LIST-0000000", BannerAdSize.BANNER)
                }
            }
            SettingHelper.isDownloadedListBannerOn() -> {
                adContainer?.let {
                    AdMobManager.addBannerView(requireContext(), it, "ca-app-pub-0000000000000000/0000000000", AdSize.FULL_BANNER)
                }
            }
        }

    }

    companion object {

        fun newInstance(): DownloadedListFragment {
            return DownloadedListFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_list, container, false)
    }

    override fun onDestroyView() {
        markItemsViewed()
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val downloadItem = listAdapter.data[position]
        // For image items, "a.jpg,b.jpg" becomes two gallery entries, and a null string becomes an
        // empty list.
        val files = downloadItem.fileLocalImgPaths?.split(",")?.toList()
        if (DownloadUtil.isVideo(downloadItem)) {
            // A missing video file only shows a toast and returns, so navigating stays false and
            // no ad or prompt follows.
            if (!File(downloadItem.fileLocalPath).exists()) {
                DialogUtils.showToast("file not exist")
                return
            }
            PlayerQueue.getInstance().setPlayList(listOf(downloadItem))
            VideoPlayActivity.launch(requireContext(), position)
        } else {
            GalleryActivity.start(requireContext(), files ?: listOf(), 0)
        }

        // This is set after the viewer launches, so onResume sees it on return.
        navigating = true
        initAds()
    }

    override fun onResume() {
        super.onResume()
        // Both checks read navigating before it is cleared.
        showInterstitialAd()
        showRateDialog()
        navigating = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView)).layoutManager = LinearLayoutManager(context)
        // The adapter must exist before loadDownloads, because onDataLoaded fills it.
        listAdapter = DownloadedListAdapter(this, this)
        adContainer = FrameLayout(requireContext())
        // The banner container is a header above the rows, so it scrolls with the list.
        listAdapter.addHeaderView(adContainer)
        (requireView().findViewById<RecyclerView>(ViewIds.recyclerView)).adapter = listAdapter
        loadDownloads()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            markItemsViewed()
        }
    }
}
