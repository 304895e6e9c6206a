/*
 * Converts dp to whole pixels at the system density, rounding to the nearest pixel.
 */
package util

import android.content.res.Resources

object DensityUtils {
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
