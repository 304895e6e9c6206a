/*
 * Holds the ids as static final ints that are read once when the class loads. The private
 * constructor means the class is never instantiated and serves only as a set of names. Most
 * constant names match their resource name exactly, including snake_case ones such as
 * avatar_container and input_link, so renaming a resource means renaming its constant here.
 */
package app.res;

import bility.dy.downloader.R;

/** View ids the screens look up; each is the same-named R.id, except the home title bar and pager. */
public final class ViewIds {
    public static final int adContainer = R.id.adContainer;
    public static final int avatar = R.id.avatar;
    public static final int avatar_container = R.id.avatar_container;
    public static final int bottomBar = R.id.bottomBar;
    public static final int btnClearCache = R.id.btnClearCache;
    public static final int btnDetectClipboard = R.id.btnDetectClipboard;
    public static final int cover = R.id.cover;
    public static final int desc = R.id.desc;
    public static final int emptyView = R.id.emptyView;
    public static final int input_link = R.id.input_link;
    public static final int ivLogo = R.id.ivLogo;
    public static final int ll_use_desc = R.id.ll_use_desc;
    public static final int loadingAnimation = R.id.loadingAnimation;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loadingRecyclerView = R.id.loadingRecyclerView;
    public static final int nickname = R.id.nickname;
    public static final int openAppButton = R.id.openAppButton;
    public static final int pasteButton = R.id.pasteButton;
    public static final int playerView = R.id.playerView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int settingButton = R.id.settingButton;
    public static final int startButton = R.id.startButton;
    public static final int startText = R.id.startText;
    /**
     * The name differs from the resource: titleBar is R.id.toolbar, the same id BaseActivity looks
     * up for its Toolbar, so a screen using titleBar gets that toolbar view.
     */
    public static final int titleBar = R.id.toolbar;
    public static final int tvCacheSize = R.id.tvCacheSize;
    public static final int tvLoadingLabel = R.id.tvLoadingLabel;
    public static final int useDescArrow = R.id.useDescArrow;
    public static final int useDescHeader = R.id.useDescHeader;
    public static final int video_quality_high = R.id.video_quality_high;
    public static final int video_quality_high_text = R.id.video_quality_high_text;
    public static final int video_quality_middle = R.id.video_quality_middle;
    public static final int video_quality_middle_text = R.id.video_quality_middle_text;
    /**
     * The name differs from the resource: the resource is view_pager, so renaming it must also
     * change this line.
     */
    public static final int viewPager = R.id.view_pager;
    public static final int webCheckSwitch = R.id.webCheckSwitch;
    public static final int webview = R.id.webview;
    public static final int webviewContainer = R.id.webviewContainer;

    /**
     * A private constructor so the class only groups constants.
     */
    private ViewIds() {
    }
}
