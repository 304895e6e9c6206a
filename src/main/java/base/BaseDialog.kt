package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog fragment whose content view comes from [createContentView]; subclasses keep a cache of
 * the views they look up.
 */
abstract class BaseDialog : DialogFragment() {
    abstract fun clearViewCache()

    abstract fun findCachedView(id: Int): View?

    abstract fun createContentView(): View?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        createContentView()

    fun show(manager: FragmentManager) {
        show(manager, javaClass.simpleName)
    }
}
