/*
 * Each constant pairs a label with a drawable icon and the fragment class shown for that tab.
 * values() returns the constants in declaration order, so moving a constant moves its tab. Only
 * HOME differs from TeaMainTabs, since it points at the student home fragment.
 */
package com.tortavo.classmainsdk.menu;

import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.fragment.Home.HomeStuTabFragment;
import com.tortavo.classmainsdk.fragment.course.CourseTabFragment;
import com.tortavo.classmainsdk.fragment.mine.MineTabFragment;
import com.tortavo.classmainsdk.fragment.news.NewsTabFragment;

/**
 * The student's main tabs, in their order on screen: name (also the tab's tag), icon, fragment.
 */
public enum MainTabs {
    HOME("首页", R.drawable.tab_home, HomeStuTabFragment.class),
    COURSE("课程", R.drawable.tab_course, CourseTabFragment.class),
    NEWS("消息", R.drawable.tab_news, NewsTabFragment.class),
    MINE("我的", R.drawable.tab_mine, MineTabFragment.class);

    private final String name;
    private final int icon;
    private final Class<?> cla;

    /**
     * The constructor runs once per constant when the enum loads, and all three values are final.
     */
    MainTabs(String name, int icon, Class<?> cla) {
        this.name = name;
        this.icon = icon;
        this.cla = cla;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getCla() {
        return cla;
    }
}
