/*
 * Runs the home screen: the user pastes or types a link, LoaderCore parses it through a WebView,
 * and the resulting downloads appear in a list. A start tap goes through a storage permission step
 * below API 33, then submitLink extracts a URL and hands it to LoaderCore. LoaderCore answers
 * through the LinkListener built in onViewCreated, which sets the screen mode and adds models to
 * loadingList. The integer mode (101 waiting, 102 parsing, 103 download) is shared by setMode and
 * the start button. Between onCreate and onDestroy the fragment listens on the event bus to show
 * and auto-hide the WebView card; it also auto-pastes clipboard links on resume and loads a home
 * ad five seconds after the view is created.
 */
package mi.tiktokloader.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import app.res.ViewIds
import bility.dy.downloader.R
import callback.PermissionCallback
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdSize
import com.google.common.eventbus.Subscribe
import com.vungle.ads.BannerAdSize
import download.AdCacheCleaner
import download.ClipboardHelper
import download.DialogUtils
import download.model.TikTokBean
import download.model.TikTokBeanKt.hasImages
import event.MiddlePageLoadingEvent
import listener.LinkListener
import mi.tiktokloader.ad.ADThirdManager
import mi.tiktokloader.ad.AdMobManager
import mi.tiktokloader.loader.LoaderCore
import mi.tiktokloader.settings.SettingHelper
import mi.tiktokloader.utils.EventBusInstance
import permission.PermissionHelper
import java.util.WeakHashMap
import java.util.regex.Pattern

/**
 * 程序主页面
 */
class HomePageFragment : Fragment(), PermissionCallback {

    companion object {
        /**
         * Requested only below TIRAMISU; on newer releases requestStoragePermission goes straight
         * to submitLink.
         */
        private val storagePermissions = arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * Created in onCreate by initLoader and fed the forwarded permission and activity results, so
     * that it can call back the PermissionCallback methods below.
     */
    private var permissionHelper: PermissionHelper? = null

    /**
     * Built in onViewCreated, so it is null before then, and the safe calls in the click handlers
     * and in submitLink do nothing.
     */
    private var loaderCore: LoaderCore? = null


    /**
     * Raw input text of the last submitted link, taken before URL extraction; checkClipboardLink
     * compares clipboard text to it so the same text is not auto-submitted again.
     */
    private var lastLink: String? = null

    /**
     * 视频数据回调缓存
     */
    private val modelCache = WeakHashMap<String, TikTokBean>()

    /**
     * Created on first use, in onParseStart or onParseSuccess; it is told when a check starts and
     * is closed when parsing succeeds.
     */
    private val webCoreAnimateWrapper by lazy {
        HomePageWebCoreAnimateWrapper(this@HomePageFragment)
    }

    /**
     * 被下载的数据源[TikTokBean]
     */
    private val loadingList = ArrayList<TikTokBean>()

    /**
     * Runs from onCreate, before any view exists; touching adapter here creates it, which calls
     * requireContext, and the fragment is already attached at that point.
     */
    private fun initLoader(){
        permissionHelper = PermissionHelper.create(this)
        adapter.setNewData(loadingList)
    }

    /**
     * The lambda lets the adapter ask for a refresh, which also drops finished items from
     * loadingList.
     */
    private val adapter by lazy {
        HomeLoadingListAdapter(requireContext()) {
            refreshLoadingList()
        }
    }


    /**
     * Called from onViewCreated before LoaderCore is built, so every listener is wired once per
     * created view.
     */
    private fun initView() {
        requireView().findViewById<LinearLayout>(ViewIds.useDescHeader).setOnClickListener {
            val llUseDesc = requireView().findViewById<LinearLayout>(ViewIds.ll_use_desc)
            // Toggles the usage description: if it is visible, hide it and point the arrow right;
            // if it is hidden, show it and point the arrow down.
            if (llUseDesc.visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(ViewIds.useDescArrow).setImageResource(R.drawable.ic_arrow_right_white)
                DialogUtils.hideView(llUseDesc)
            } else {
                DialogUtils.showView(llUseDesc)
                requireView().findViewById<ImageView>(ViewIds.useDescArrow)
                    .setImageResource(R.drawable.ic_arrow_down_white)
            }
        }
        requireView().findViewById<RelativeLayout>(ViewIds.startButton).setOnClickListener {
            // Mode 101 means waiting for input, so a tap submits the link through the permission
            // step. In other modes the tap goes to checkOrCancelLink with an empty link and true.
            if (mode == 101) {
                requestStoragePermission()
            } else {
                loaderCore?.checkOrCancelLink("", true)
            }
        }

        /**
         * 点击粘贴剪贴板中的链接并开始解析
         */
        requireView().findViewById<ImageView>(ViewIds.pasteButton).setOnClickListener {
            // Puts the clipboard text into the input, moves the cursor to the start and drops
            // focus, then simulates a start tap, so the same mode check and permission flow run as
            // for a manual tap.
            requireView().findViewById<EditText>(ViewIds.input_link).setText(ClipboardHelper.getClipText(requireContext()))
            requireView().findViewById<EditText>(ViewIds.input_link).setSelection(0)
            requireView().findViewById<EditText>(ViewIds.input_link).clearFocus()
            requireView().findViewById<RelativeLayout>(ViewIds.startButton).performClick()
        }

        requireView().findViewById<RecyclerView>(ViewIds.loadingRecyclerView).setLayoutManager(LinearLayoutManager(this@HomePageFragment.context))
        requireView().findViewById<RecyclerView>(ViewIds.loadingRecyclerView).setAdapter(adapter)
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        requireView().findViewById<RecyclerView>(ViewIds.loadingRecyclerView).setItemAnimator(null)
        // 设置背景透明
        requireView().findViewById<WebView>(ViewIds.webview).setBackgroundColor(Color.TRANSPARENT)
        // The drawable alpha is cleared as well as the color, so no part of the WebView background
        // shows.
        requireView().findViewById<WebView>(ViewIds.webview).background.alpha = 0

        // The switch starts from the stored AdCacheCleaner value; each toggle stores the new value
        // and logs it as a boolean analytics parameter.
        requireView().findViewById<SwitchCompat>(ViewIds.webCheckSwitch).isChecked = AdCacheCleaner.isWebCheckEnabled()
        requireView().findViewById<SwitchCompat>(ViewIds.webCheckSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            AdCacheCleaner.setWebCheckEnabled(isChecked)
            Analytics.logEvent("web_check_switch") { putBoolean("switch", isChecked) }
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets PermissionHelper match the result to its own request and then call
        // onPermissionsGranted, which submits the link.
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Starts at 101, so the first start tap submits; it changes only through setMode.
     */
    private var mode = 101

    private fun isFragmentAlive(): Boolean {
        // Callbacks from LoaderCore and from delayed handlers can arrive after the view is gone,
        // so they check this before touching views.
        return !isDetached && view != null
    }

    /**
     *
     * 设置主界面模式（101 等待输入，102 解析中，103 下载）
     */
    private fun setMode(newMode: Int) {
        if (!isFragmentAlive()) return
        val lottieImageView = requireView().findViewById<LottieAnimationView>(ViewIds.loadingAnimation)
        val statusTextView = requireView().findViewById<TextView>(ViewIds.startText)
        // The animation is hidden first and shown again only for 102; the keyboard is hidden on
        // every change. Example: setMode(103) leaves the animation hidden and shows the download
        // text, while 101 or any unknown value falls to else.
        lottieImageView.visibility = View.GONE
        val linkInput = requireView().findViewById<EditText>(ViewIds.input_link)
        ClipboardHelper.hideKeyboard(linkInput)
        when (newMode) {
            102 -> {
                lottieImageView.visibility = View.VISIBLE
                statusTextView.text = getString(R.string.check_link)
            }

            103 -> {
                statusTextView.text = getString(R.string.download)
            }

            else -> {
                statusTextView.text = getString(R.string.start_check_link)
            }
        }
        // Stored only after the UI is updated, and not at all if the fragment is not alive, in
        // which case the start button keeps its previous behaviour.
        mode = newMode
    }

    /**
     * 提交链接解析
     */
    private fun submitLink() {
        // An empty string when the view is missing, which leads to the link-empty toast.
        val link = view?.findViewById<EditText>(ViewIds.input_link)?.text?.toString() ?: ""
        val errorMsg = getString(
            when {
                link.isEmpty() -> R.string.link_is_empty
                else -> {
                    requireView().findViewById<EditText>(ViewIds.input_link).clearFocus()
                    // Recorded even when no URL is found, so checkClipboardLink will skip that
                    // same text later.
                    lastLink = link
                    val url = extractUrl(link)
                    if (url.isNullOrEmpty()) {
                        R.string.link_invalid
                    } else {
                        loaderCore?.checkOrCancelLink(url)
                        return
                    }
                }
            }
        )
        DialogUtils.showToast(errorMsg)
    }

    /**
     * 刷新下载列表
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshLoadingList() {
        if (!isFragmentAlive()) return
        // Items at progress 100 are dropped before the redraw, so finished downloads leave the
        // list at the next refresh.
        loadingList.removeAll { it.progress == 100 }
        adapter.notifyDataSetChanged()
    }

    private fun requestStoragePermission() {
        // Below API 33 the helper asks for storage access and submission waits for
        // onPermissionsGranted; on 33 and above the link is submitted at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionHelper?.run {
                setForceRequest(false)
                request(storagePermissions)
            }
        } else {
            submitLink()
        }
    }

    private fun loadBannerAd() {
        val adContainer = view?.findViewById<FrameLayout>(ViewIds.adContainer) ?: return

        // A container that already holds a child is left alone, so repeated calls do not stack
        // ads.
        if (adContainer.childCount > 0) return
        val context = requireContext()
        // The settings are checked in order and the first true one wins; if none is set, nothing
        // is loaded.
        if (SettingHelper.isLiftBannerHomePage()) {
            ADThirdManager.loadBanner(
                context,
                adContainer,
                "BANNER_HOME-PLACEHOLDER",
                BannerAdSize.VUNGLE_MREC
            )
        } else if (SettingHelper.isNativeHomePage()) {
            AdMobManager.loadNativeAd(context, adContainer)
        } else if (SettingHelper.isBannerHomePage()) {
            // An inline adaptive size 320 dp wide, for the current orientation.
            val adaptiveSize =
                AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(requireContext(), 320)
            AdMobManager.addBannerView(
                context,
                adContainer,
                "ca-app-pub-0000000000000000/0000000000",
                adaptiveSize
            )
        }


    }

    /**
     * Message 101 hides the WebView card. onMiddlePageLoading sends it with a 10-second delay, so
     * it may arrive after the view is destroyed, hence the null check.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 101) {
                if (view == null) {
                    return
                }
                val layoutContainer =
                    requireView().findViewById<CardView>(ViewIds.webviewContainer)
                DialogUtils.hideView(layoutContainer)
            }
        }
    }

    private fun scheduleAdLoad() {
        // A new handler on each call; the posted task is not tied to the view, so it checks
        // isDetached, and loadBannerAd returns by itself if the view is null.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (!isDetached) { // 确保 Fragment 仍然存活
                loadBannerAd()
            }
        }, 5000) // 延迟 5 秒加载广告
    }

    /**
     * 预加载插屏广告
     */
    fun preloadInterstitialAd() {
        // Called when parsing starts, so an ad can be ready by the time onDownloadStart calls
        // showInterstitialAd.
        if (SettingHelper.isDownloadInterstitial()) {
            AdMobManager.preLoadInterest(requireContext())
        }
    }

    /**
     * 展示插屏广告
     */
    fun showInterstitialAd() {
        if (SettingHelper.isDownloadInterstitial()) {
            AdMobManager.showInterstitial(requireContext())
        }
    }

    fun extractUrl(text: String): String? {
        if (text.isEmpty()) return ""
        val pattern =
            "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?".toPattern(
                Pattern.CASE_INSENSITIVE
            )
        val matcher = pattern.matcher(text)
        matcher.find()
        return try {
            matcher.group()
        } catch (e: Exception) {
            ""
        }
    }


    override fun onPermissionsDenied(deniedPermissions: Array<String>) {
    }

    override fun onPermissionRationale(rationalePermission: String) {
    }

    override fun onPermissionPermanentlyDenied(permanentlyDeniedPermission: String) {
    }

    /**
     * Only the grant path goes on; the other callbacks are empty, so a denial leaves mode at 101
     * and submits nothing.
     */
    override fun onPermissionsGranted(grantedPermissions: Array<String>) {
        submitLink()
    }

    override fun onPermissionDismissed(onDismissRequestPermissions: String) {
    }

    override fun onPermissionsCleared() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are forwarded too, so the helper can act on results that come back
        // through an activity rather than the permission dialog.
        permissionHelper?.onActivityResult(requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLoader()
        // Registered here and unregistered in onDestroy, so bus events reach the fragment for its
        // whole created lifetime, not just while its view exists.
        EventBusInstance.instance.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.fragment_home_page, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusInstance.instance.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        // Posted to the main looper, so the clipboard check runs after onResume returns.
        handler.post{
            checkClipboardLink()
        }
    }

    private fun checkClipboardLink() {
        // Acts only when auto-paste is on, the clipboard holds a URL and its text differs from
        // lastLink. It then simulates a paste tap and clears the clipboard so the next resume does
        // not fire again; exceptions are printed and ignored.
        if (!SettingHelper.isAutoPaste()) return
        try {
            val clipText = ClipboardHelper.getClipText(requireContext())
            val clipUrl = extractUrl(clipText)
            if (clipUrl.isNullOrEmpty()) {
                return
            }
            if (clipText == lastLink) return
            requireView().findViewById<ImageView>(ViewIds.pasteButton).performClick()
            ClipboardHelper.clearClip()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun onMiddlePageLoading(event: MiddlePageLoadingEvent) {
        // Shows the card and restarts the timer: removeMessages drops any hide still pending, so
        // the card stays up 10 seconds after the latest loading event unless a non-loading event
        // hides it sooner.
        if (event.isLoading) {
            val layoutContainer =
                requireView().findViewById<CardView>(ViewIds.webviewContainer)
            DialogUtils.showView(layoutContainer)
            handler.removeMessages(101)
            handler.sendEmptyMessageDelayed(101, 10 * 1000L)
        } else {
            val layoutContainer =
                requireView().findViewById<CardView>(ViewIds.webviewContainer)
            DialogUtils.hideView(layoutContainer)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Built after initView, passing the page WebView and a listener whose callbacks all return
        // early once the view is gone.
        loaderCore = LoaderCore(
            requireContext(),
            requireView().findViewById<WebView>(ViewIds.webview),
            object : LinkListener {
                override fun onDownloadProgress(model: TikTokBean) {
                    if (!isFragmentAlive()) return
                    refreshLoadingList()
                }

                override fun onDownloadUpdate(model: TikTokBean) {
                    if (!isFragmentAlive()) return
                    refreshLoadingList()
                }

                override fun onDownloadSuccess(model: TikTokBean) {
                    if (!isFragmentAlive()) return
                    refreshLoadingList()
                    // The toast text is chosen by hasImages on the finished model.
                    DialogUtils.showToast(getString(if (hasImages(model)) R.string.download_success else R.string.download_success_save_gallery))
                }

                // Clears the input and returns the screen to waiting mode, so a new link can be
                // entered while this download runs.
                override fun onDownloadStart(model: TikTokBean) {
                    if (!isFragmentAlive()) return
                    showInterstitialAd()
                    requireView().findViewById<EditText>(ViewIds.input_link).setText("")
                    setMode(101)
                    // Keeps a model from being listed twice when both onParseSuccess and
                    // onDownloadStart report it.
                    if (!loadingList.contains(model)) {
                        loadingList.add(model)
                    }
                    refreshLoadingList()
                }

                override fun onParseSuccess(model: TikTokBean) {
                    if (!isFragmentAlive()) return
                    setMode(101)
                    if (!loadingList.contains(model)) {
                        loadingList.add(model)
                    }
                    refreshLoadingList()
                    webCoreAnimateWrapper.closeWebCore()
                }

                override fun onParseStart(link: String) {
                    if (!isFragmentAlive()) return
                    // In mode 102, the next start tap calls checkOrCancelLink("", true) instead of
                    // submitting a new link.
                    setMode(102)
                    preloadInterstitialAd() // 可以提前加载广告
                    webCoreAnimateWrapper.onStartCheck(link)
                }

                override fun onParseError(link: String) {
                    if (!isFragmentAlive()) return
                    setMode(101)
                }

                override fun onParseCancel(link: String) {
                    if (!isFragmentAlive()) return
                    setMode(101)
                }
            }
        )

        // Runs once per created view; loadBannerAd skips the load if the container is already
        // filled.
        scheduleAdLoad() // 调度广告加载
    }
}
