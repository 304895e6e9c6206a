/*
 * Binds saved download records to list rows: a cover, the file name, a size or image count and,
 * when the stored extra JSON holds author details, an avatar and nickname that open a profile
 * link. Each row's more button opens a popup menu whose share, save-to-album and delete actions
 * depend on the item type. Deleting removes the item from the adapter's data at once. After a
 * delay, it deletes the database record and the local files on the IO scheduler.
 */
package mi.tiktokloader.ui.download.downloaded

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import bility.dy.downloader.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.zawadz88.materialpopupmenu.popupMenu
import io.reactivex.Observable
import download.ClipboardHelper
import download.DialogUtils
import download.ImageLoader
import download.JsonUtils
import download.MediaSaver
import download.model.TTDetailBean
import model.DownloadItem
import record.DownloadUtil
import mi.tiktokloader.bean.DYDetailBean
import mi.tiktokloader.db.database.AppDataBase
import analytics.Analytics
import org.json.JSONObject
import java.io.File
import java.text.DecimalFormat
import java.text.Format

class DownloadedListAdapter(private var downloadedListFragment: DownloadedListFragment, private var listener: BaseQuickAdapter.OnItemClickListener) : BaseQuickAdapter<DownloadItem, BaseViewHolder>(
	R.layout.item_download_list) {

	override fun convert(helper: BaseViewHolder?, downloadItem: DownloadItem?) {
		if (helper == null || downloadItem == null) {
			return
		}

		val cover = helper.getView<ImageView>(R.id.cover)

		// The cover is loaded only when the adapter's context is an AppCompatActivity, passing 5dp
		// converted to pixels.
		val context = mContext
        if (context is AppCompatActivity) {
			ImageLoader.INSTANCE.load(context, cover, downloadItem.fileCoverUrl, DialogUtils.dpToPx(5.0f))
		}

		// Both type tags are hidden first because rows are recycled; only the matching branch
		// below shows one again.
		helper.setVisible(R.id.iv_video_tag, false)
        helper.setVisible(R.id.iv_img_tag, false)

		helper.setText(R.id.path, downloadItem.fileName)

		if (DownloadUtil.isVideo(downloadItem)) {
			var file = File(downloadItem.fileLocalPath)
			// The size is read from the file on disk, so a missing file gives a length of 0 and
			// shows 0.00M.
			var size = file.length()
			helper.setVisible(R.id.file_size, true)
			helper.setText(R.id.file_size, formatSize(size))
			helper.setVisible(R.id.iv_video_tag, true)
        } else if (DownloadUtil.isImages(downloadItem)) {
			helper.setVisible(R.id.iv_img_tag, true)
			// Shows the number of image paths; for example, three paths give x3.
			helper.setText(R.id.file_size, "x" + DownloadUtil.getImagePaths(downloadItem).size)
        }

		helper.getView<View>(R.id.more).setOnClickListener { view -> onMoreClick(downloadItem, helper, view) }

		bindAuthor(helper, downloadItem)
	}

	private fun bindAuthor(helper: BaseViewHolder, downloadItem: DownloadItem?) {
		// Hides the author area and clears its click listener so a recycled row never keeps a
		// previous item's author; the binders below show it again only when their detail parses.
		helper.setGone(R.id.avatar_container, false)
		helper.getView<View>(R.id.avatar_container)?.setOnClickListener(null)
		if (downloadItem != null) {
            var detailJson = downloadItem.extra
            if (detailJson != null) {
				// Malformed extra JSON is swallowed here, leaving the author area hidden. Both
				// binders run, and if both keys parse, the second one's values overwrite the
				// first.
				kotlin.runCatching {
					val jsonObject = JSONObject(detailJson)
					bindDyAuthor(jsonObject, helper)
					bindTtAuthor(jsonObject, helper)
				}
			}
		}
	}

	private fun showPopupMenu(view: View, downloadItem: DownloadItem, pos: Int) {

        downloadedListFragment.navigating = true


		val popupMenu = popupMenu {
			section {
                // Share is offered only above Android P and only for videos, via canShare.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && downloadItem.canShare()) {
					item {
						label = view.context.getString(R.string.item_share)
						icon = R.drawable.ic_share
						callback = {
                            ClipboardHelper.shareFile(view.context, downloadItem.fileLocalPath)
							Analytics.logEvent("item_share_click")
						}
                    }
                }
				if (downloadItem.canSaveAlbum()) {
					item {
						label = view.context.getString(R.string.item_save_album)
						icon = R.drawable.ic_item_downlod
						callback = {

							Analytics.logEvent("item_save_click")
							Observable.fromCallable {
								MediaSaver.saveVideo(view.context, downloadItem.fileLocalPath, 0, 0)
							}.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({
								DialogUtils.showToast(view.context.getString(R.string.save_success))
							}, {
								DialogUtils.showError(it.toString())
                            })

						}
					}
				}

				item {
					label = view.context.getString(R.string.item_delete)
					iconDrawable = ContextCompat.getDrawable(view.context, R.drawable.ic_delete)
					// The item leaves data before notifyItemRemoved(pos) so the adapter's count
					// already matches; the record and files are deleted later through deleteItem.
					callback = {

						Analytics.logEvent("item_delete_click")

						data.remove(downloadItem)

						deleteItem(downloadItem)

                        notifyItemRemoved(pos)
					}
				}
			}
		}

		// The menu is anchored to the tapped more button.
		popupMenu.show(view.context, view)
	}

	/**
	 * Both extension checks reduce to DownloadUtil.isVideo, so non-video items get only the delete
	 * action.
	 */
	fun DownloadItem.canShare(): Boolean {
		return DownloadUtil.isVideo(this)
    }

    fun DownloadItem.canSaveAlbum(): Boolean {
		return DownloadUtil.isVideo(this)
	}


	private fun onMoreClick(downloadItem: DownloadItem, helper: BaseViewHolder, view: View) {
		// Passes the holder's layoutPosition at click time, which the delete action later uses for
		// notifyItemRemoved.
		showPopupMenu(view, downloadItem, helper.layoutPosition)
	}

	private fun deleteItem(downloadItem: DownloadItem) {
		deleteItemDelayed(downloadItem)
    }

    private fun deleteItemDelayed(downloadItem: DownloadItem) {
		val handler: Handler = Handler()
		val runnable = Runnable {
			deleteRecord(downloadItem)
		}
		// wait for the removal animation before deleting
		handler.postDelayed(runnable, 550)
	}

	/**
	 * The database delete and the file deletion are separate subscriptions on the IO scheduler,
	 * and neither waits for the other.
	 */
	private fun deleteRecord(downloadItem: DownloadItem) {
		// delete item in db
		AppDataBase.getInstance().getDownloadInfoDao().delete(downloadItem).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()

		// delete image files or video file
		Observable.fromCallable {
			deleteFiles(downloadItem)
		}.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()


	}

    private fun deleteFiles(downloadItem: DownloadItem) {

		// delete video
        if (downloadItem.fileLocalPath.length > 0) {
            val file = File(downloadItem.fileLocalPath)
            if (file.exists()) {
				file.delete()
			}
		}

        // delete images
        if (downloadItem.fileLocalImgPaths.isNullOrEmpty()) {

        } else {
            // Reached only when fileLocalImgPaths is non-empty; each resolved image path is
            // deleted if the file exists.
            DownloadUtil.getImagePaths(downloadItem).forEach {
				val file = File(it)
				if (file.exists()) {
					file.delete()
				}
			}
		}
	}

	private fun bindDyAuthor(jsonObject: JSONObject, helper: BaseViewHolder) {
        var dyJson = jsonObject.optJSONObject("dy_data")
		// Reads the dy_data object, and only a non-null parsed detail shows the author area.
		val detail = JsonUtils.fromJson(dyJson?.toString(), DYDetailBean::class.java)
		if (detail != null) {
            helper.setGone(R.id.avatar_container, true)
            // Missing author fields fall back to an empty avatar URL and nickname, so the name
            // shows as a bare @.
            val avatar = detail.authorInfo?.avatarThumb?.urlList?.getOrNull(0) ?: ""
			ImageLoader.INSTANCE.loadWithOptions(mContext, helper.getView(R.id.iv_avatar), avatar)
            val nickname = detail.authorInfo?.nickname ?: ""
			helper.setText(R.id.tv_name, "@${nickname}")

			helper.getView<View>(R.id.avatar_container)?.setOnClickListener { openDyProfile(detail, it) }
		}
	}

	private fun openDyProfile(bean: DYDetailBean, view: View) {
		// The author uid is inserted through a string template, so a null author makes the link
		// end in the text null.
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1128://user/profile/${bean.authorInfo?.uid}"))
		startProfile(intent)
	}

	private fun startProfile(intent: Intent) {
		// Nothing happens where no installed app handles the profile link.
		try {
			mContext.startActivity(intent)
		} catch (e: ActivityNotFoundException) {
			e.printStackTrace()
		}
	}


	/**
	 * Follows the same flow as bindDyAuthor, but reads the tt_data key and TTDetailBean's author
	 * avatar, nickname and id.
	 */
	private fun bindTtAuthor(jsonObject: JSONObject, helper: BaseViewHolder) {
        var ttJson = jsonObject.optJSONObject("tt_data")
		val detail = JsonUtils.fromJson(ttJson?.toString(), TTDetailBean::class.java)
		if (detail != null) {
            helper.setGone(R.id.avatar_container, true)
            val avatar = detail.author?.avatar ?: ""
			ImageLoader.INSTANCE.loadWithOptions(mContext, helper.getView(R.id.iv_avatar), avatar)
            val nickname = detail.author?.nickname ?: ""
			helper.setText(R.id.tv_name, "@${nickname}")

			helper.getView<View>(R.id.avatar_container)?.setOnClickListener { openTtProfile(detail, it) }
		}
	}

	private fun openTtProfile(detailBean: TTDetailBean, view: View) {
		val intent = Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1233://user/profile/${detailBean.author?.id}"))
		startProfile(intent)
	}

	/**
	 * Converts bytes to megabytes with two decimals; for example, 1572864 bytes gives 1572864 /
	 * 1024 / 1024 = 1.5 and shows 1.50M.
	 */
	private fun formatSize(size: Long): String {
		var df: Format = DecimalFormat("0.00")
        return "${df.format(size * 1.0f / 1024 / 1024)}M"
    }

	override fun getItemCount(): Int {
		return super.getItemCount()
	}

	init {
        setOnItemClickListener { adapter, view, position -> listener.onItemClick(adapter, view, position) }
    }
}
