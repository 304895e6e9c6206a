/*
 * Reads the screen height in pixels from the system Resources, so it needs no Context.
 */
package download

import android.content.res.Resources

object ScreenUtils {
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
