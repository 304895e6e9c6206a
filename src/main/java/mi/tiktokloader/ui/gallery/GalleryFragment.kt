/*
 * Builds a ViewPager in code rather than from a layout. Each page is a new ImageView created when
 * the pager needs it, filled through ImageLoader and removed when the pager drops it. Page changes
 * reach the listener only if one was set.
 */
package mi.tiktokloader.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import download.ImageLoader

/**
 * Pages through the images in the "param_pics" argument, starting at "param_position", and tells the
 * page-change listener the page shown and the number of pages.
 */
class GalleryFragment : Fragment() {
    /**
     * Null until setOnPageChangeListener is called; page changes before that are not reported.
     */
    private var pageChangeListener: ((Int, Int) -> Unit)? = null

    fun setOnPageChangeListener(listener: (position: Int, count: Int) -> Unit) {
        pageChangeListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments or a missing list give an empty pager with a count of 0.
        val pics = arguments?.getStringArrayList("param_pics") ?: arrayListOf()
        return ViewPager(inflater.context).apply {
            adapter = object : PagerAdapter() {
                override fun getCount() = pics.size

                // The page object is the ImageView itself, so identity is the match.
                override fun isViewFromObject(view: View, obj: Any) = view === obj

                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    ImageView(container.context).also {
                        ImageLoader.INSTANCE.load(container.context, it, pics[position], 0)
                        container.addView(it)
                    }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }
            }
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    pageChangeListener?.invoke(position, pics.size)
                }
            })
            // getInt already returns 0 for a missing key; the elvis covers only absent arguments.
            currentItem = arguments?.getInt("param_position") ?: 0
        }
    }
}
