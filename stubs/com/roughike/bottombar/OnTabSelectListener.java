// Stand-in for BottomBar's OnTabSelectListener (com.roughike.bottombar).
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
