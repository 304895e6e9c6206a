// Stand-in for BottomBar's BottomBar view (com.roughike.bottombar): a row of tabs read from the XML that the layout
// attribute bb_tabXmlResource (the app's attr) names: <tabs><tab id="@+id/.." title="@string/.." icon="@drawable/.."/></tabs>.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // looked up by name: the attribute is declared in the app's resources
        int attr = getResources().getIdentifier("bb_tabXmlResource", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int tabXml = a.getResourceId(0, 0);
        a.recycle();
        if (tabXml != 0) {
            readTabs(tabXml);
        }
        if (!tabs.isEmpty()) {
            tabs.get(0).setSelected(true);
        }
    }

    private void readTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = NO_ID;
                int icon = 0;
                CharSequence title = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    int res = parser.getAttributeResourceValue(i, 0);
                    switch (parser.getAttributeName(i)) {
                        case "id": id = res; break;
                        case "icon": icon = res; break;
                        case "title": title = res != 0 ? getResources().getText(res) : parser.getAttributeValue(i); break;
                        default: break;
                    }
                }
                BottomBarTab tab = new BottomBarTab(getContext(), id, title, icon);
                int position = tabs.size();
                tab.setOnClickListener(v -> selectTabAtPosition(position));
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("bad bottom bar tab XML", e);
        }
    }

    public BottomBarTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    /** A change of tab is reported to the listener with the tab's id. */
    public void selectTabAtPosition(int position) {
        if (position == currentTabPosition) {
            return;
        }
        tabs.get(currentTabPosition).setSelected(false);
        currentTabPosition = position;
        BottomBarTab tab = tabs.get(position);
        tab.setSelected(true);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tab.getId());
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /**
     * Only stores the listener, and nothing is reported until the tab changes. The BottomBar
     * library instead reports the current tab to a newly set listener at once by default.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }
}
