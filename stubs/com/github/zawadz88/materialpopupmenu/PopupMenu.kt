// Stand-in for material-popup-menu (com.github.zawadz88.materialpopupmenu): the popupMenu { section { item { } } } DSL
// over the framework's android.widget.PopupMenu.
package com.github.zawadz88.materialpopupmenu

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Menu
import android.view.View
import androidx.annotation.DrawableRes

fun popupMenu(init: MaterialPopupMenuBuilder.() -> Unit): MaterialPopupMenu =
    MaterialPopupMenu(MaterialPopupMenuBuilder().apply(init).sections)

class MaterialPopupMenuBuilder {
    internal val sections = mutableListOf<SectionBuilder>()

    fun section(init: SectionBuilder.() -> Unit) {
        sections += SectionBuilder().apply(init)
    }

    class SectionBuilder {
        internal val items = mutableListOf<ItemBuilder>()

        fun item(init: ItemBuilder.() -> Unit) {
            items += ItemBuilder().apply(init)
        }
    }

    class ItemBuilder {
        var label: String? = null
        @DrawableRes
        var icon: Int = 0
        var iconDrawable: Drawable? = null
        var callback: () -> Unit = {}
    }
}

class MaterialPopupMenu internal constructor(private val sections: List<MaterialPopupMenuBuilder.SectionBuilder>) {
    /** Each section is a menu group; a tapped item runs its callback. */
    fun show(context: Context, anchor: View) {
        val popup = android.widget.PopupMenu(context, anchor)
        // Sections become menu groups with no divider between them, whereas the library visibly
        // separates its sections.
        sections.forEachIndexed { group, section ->
            section.items.forEach { item ->
                val menuItem = popup.menu.add(group, Menu.NONE, Menu.NONE, item.label)
                if (item.iconDrawable != null) menuItem.icon = item.iconDrawable else if (item.icon != 0) menuItem.setIcon(item.icon)
                menuItem.setOnMenuItemClickListener { item.callback(); true }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) popup.setForceShowIcon(true)
        popup.show()
    }
}
