/*
 * Collects clipboard, keyboard and file-sharing helpers for the screens. Reads and clears go
 * through the system ClipboardManager. clearClip uses the application context, so it needs no
 * activity. shareFile turns a path into a content URI through the FileProvider registered under
 * AUTHORITY.
 */
package download

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import mi.tiktokloader.BaseApplication
import java.io.File
import java.net.URLConnection

object ClipboardHelper {
    /**
     * getUriForFile needs a provider registered under exactly this authority whose paths cover the
     * file; otherwise it throws IllegalArgumentException.
     */
    private const val AUTHORITY = "bility.dy.downloader.fileprovider"

    private fun clipboard(context: Context) =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** The text of the clipboard's first item, or "" when it holds none. */
    fun getClipText(context: Context): String {
        val clip = clipboard(context).primaryClip ?: return ""
        if (clip.itemCount == 0) return ""
        // coerceToText also yields text for URI or intent items, not only plain text.
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }

    fun clearClip() {
        // Replaces the clip with an empty plain-text one, so getClipText then returns "".
        clipboard(BaseApplication.companion.application).setPrimaryClip(ClipData.newPlainText("", ""))
    }

    fun hideKeyboard(editText: EditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** Shows what the clipboard holds now, as the app would read it. */
    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(getClipText(activity))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Opens the system share sheet for the file, shared through the app's FileProvider. */
    fun shareFile(context: Context, path: String) {
        val file = File(path)
        val uri = FileProvider.getUriForFile(context, AUTHORITY, file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(URLConnection.guessContentTypeFromName(file.name) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser; the read grant
        // lets the receiving app open the content URI.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
