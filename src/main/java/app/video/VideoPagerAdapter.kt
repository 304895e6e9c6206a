/*
 * Builder.add appends fragments in order, and build hands that list to the adapter, which answers
 * count and position straight from it. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the shown
 * page's fragment reach the resumed state.
 */
package app.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager over a fixed list of fragments, collected with Builder.add.
 */
class VideoPagerAdapter private constructor(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    class Builder(private val fm: FragmentManager) {
        val fragments = mutableListOf<Fragment>()

        fun add(fragment: Fragment): Builder = apply { fragments.add(fragment) }

        /**
         * The adapter keeps the Builder's own mutable list, so adds made after build change its
         * count.
         */
        fun build(): PagerAdapter = VideoPagerAdapter(fm, fragments)
    }
}
