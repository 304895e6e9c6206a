package download

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import mi.tiktokloader.BaseApplication

object DialogUtils {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    /** A short toast on the application context; call it on the main thread. */
    fun showToast(msg: String) {
        Toast.makeText(BaseApplication.companion.application, msg, Toast.LENGTH_SHORT).show()
    }

    fun showError(msg: String) {
        Toast.makeText(BaseApplication.companion.application, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Shows a two-button dialog. The callback gets (true, false) for the positive button and
     * (false, true) for the negative one.
     */
    fun showDialog(
        activity: Activity, title: String, content: String, positive: String, negative: String,
        cancelable: Boolean, callback: (Boolean, Boolean) -> Unit
    ): Dialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(content)
        .setCancelable(cancelable)
        .setPositiveButton(positive) { _, _ -> callback(true, false) }
        .setNegativeButton(negative) { _, _ -> callback(false, true) }
        .show()
}
