package units

import android.content.res.Resources

object Dimens {
    /** dp to pixels at the display's density. */
    @JvmStatic
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
}
