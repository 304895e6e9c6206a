/*
 * ViewPager whose page swiping can be switched off. With canScroll false it never intercepts
 * touches, so child views get all gestures. An IllegalArgumentException thrown during interception
 * is caught, and the event is then not intercepted.
 */
package mi.tiktokloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class HackyViewPager extends ViewPager {
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Starts true, so the pager behaves like a plain ViewPager until setCanScroll(false) is
     * called.
     */
    private boolean canScroll = true;

    public HackyViewPager(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
    }

    public final boolean getCanScroll() {
        return this.canScroll;
    }

    public final void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        // Stays false when scrolling is off or the superclass throws, which leaves the gesture to
        // the child views.
        boolean intercepted = false;
        try {
            if (this.canScroll) {
                intercepted = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // errors from the pager's touch handling are ignored
        }
        // Returning true takes over the gesture from the children so the pager can scroll.
        return intercepted;
    }
}
