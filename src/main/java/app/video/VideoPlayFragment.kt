/*
 * Plays one local video from the shared PlayerQueue, chosen by the "position" argument. onCreate
 * reads the position, then onViewCreated attaches a new ExoPlayer to the player view and loads the
 * queue item into it. A cover image stays visible until playback starts, and the controller's
 * visibility is mirrored onto the host activity's toolbar. onResume and onPause start and pause
 * playback, and onDestroyView releases the player before emptying the view cache.
 */
package app.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.res.BaseActivity
import app.res.ViewIds
import bility.dy.downloader.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import download.ImageLoader

class VideoPlayFragment : Fragment() {
    private var position:Int=0
    private val viewCache = mutableMapOf<Int,View>()
    companion object{
        // The position goes into the arguments bundle under "position", where onCreate reads it
        // back, including when the system recreates the fragment.
        fun newInstance(position:Int): VideoPlayFragment {
            val args=Bundle()
            args.putInt("position",position)
            return VideoPlayFragment().apply {
                arguments=args
            }
        }

        // Makes the toolbar show and hide together with the playback controls; it does nothing
        // when the host is not a BaseActivity or has no toolbar.
        private fun syncToolbarVisibility(fragment: VideoPlayFragment, visibility: Int) {
            (fragment.activity as? BaseActivity)?.toolbar?.visibility = visibility
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachPlayer must run first, because setupPlayer only configures a player already set on
        // the PlayerView.
        attachPlayer()
        setupPlayer()
    }

    private fun setupPlayer() {
        // With 3 queued items, position 3 returns here before touching any view, matching the size
        // check in attachPlayer.
        val item=PlayerQueue.getInstance().items.getOrNull(position)?:return
        (findCachedView(ViewIds.cover) as ImageView).apply {
            visibility=View.VISIBLE
            ImageLoader.INSTANCE.load(this@VideoPlayFragment.context as AppCompatActivity,this,item.localPath,0)
        }
        (findCachedView(ViewIds.playerView) as PlayerView?)?.apply {
            // The same localPath serves as both the cover image source and the media URI.
            val mediaItem=MediaItem.fromUri(item.localPath)
            player?.setMediaItem(mediaItem)
            player?.prepare()
            player?.addListener(object : Player.Listener{
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // hide the cover once playback has started
                    if (isPlaying){
                        (findCachedView(ViewIds.cover) as ImageView).visibility=View.GONE
                    }
                }
            })
            setControllerVisibilityListener { visibility ->
                syncToolbarVisibility(this@VideoPlayFragment, visibility)
            }
        }
        (activity as? BaseActivity)?.toolbar?.title=item.title
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    fun pausePlayback() {
        (findCachedView(ViewIds.playerView) as PlayerView?)?.player?.let { player ->
            if (player.isPlaying) {
                player.pause()
            }
        }
    }

    fun resumePlayback() {
        (findCachedView(ViewIds.playerView) as PlayerView?)?.player?.let { player ->
            if (!player.isPlaying) {
                player.play()
            }
        }
    }

    override fun onPause() {
        pausePlayback()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // The player is stopped and released while the view, and so its cached lookup, still
        // exists.
        releasePlayer()
        super.onDestroyView()
        // Emptying the cache stops later lookups from returning views of the destroyed hierarchy.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_play,container,false)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only non-null results are cached, so a lookup before the view exists returns null and caches
     * nothing.
     */
    fun findCachedView(id: Int):View?{
        viewCache[id]?.let {
            return it
        }

        return view?.findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }

    private fun attachPlayer() {
        if(PlayerQueue.getInstance().items.size<=position)return
        (findCachedView(ViewIds.playerView) as PlayerView).player=ExoPlayer.Builder(requireContext()).build()
    }

    fun releasePlayer(){
        (findCachedView(ViewIds.playerView) as PlayerView?)?.takeIf { it.player != null }?.apply {
            player?.stop()
            player?.release()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // getInt yields 0 when the key is absent.
            position=getInt("position")
        }
    }

}
