/*
 * A tab control that pairs a row of radio buttons with a ViewPager of fragments that cannot be
 * swiped. Callers queue titles and fragments with addView, may call addHelper, and then call
 * build. build creates one XYRadioButton per title, sets a fragment adapter on the pager and wires
 * the listeners. Checking a button moves the pager to the same index without scrolling and starts
 * the underline animation in MoveAnimationHelper. Selecting a page checks the matching button.
 */
package com.xy.xydownloadviewsdk.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.utils.DensityUtil;
import com.xy.xydownloadviewsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc  : 带有RadioButton标签和ViewPager的Tab控件
 */

public class XYViewTab extends RelativeLayout {

    private Context context;
    private AppCompatActivity mActivity;

    private RadioGroup slRadioGroupTab;
    private LinearLayout topTabLayout;
    private ViewPagerSlide slViewPager;
    private View bottomLine;
    private RelativeLayout slRadioGroupLayout;

    private List<String> titleList;// 标题集合
    private List<Fragment> viewFragmentList;// View集合
    private List<Fragment> fragmentList;// fragment集合

    private FragmentManager fragmentManager;
    private XYFragmentVPAdapter fragmentVPAdapter;// ViewPager的适配器

    /**
     * Buttons are keyed by title, so with duplicate titles only the last button can have its red
     * dot toggled.
     */
    private Map<String, XYRadioButton> buttonMap;

    /**
     * This only matters when exactly one title exists: false then hides the tab row and the
     * underline.
     */
    private boolean isShowHelper = true;// 是否展示帮助界面, 默认是显示的
    private MoveAnimationHelper helper;// View动画切换的帮助类
    private int lineWidth;//  下面线条的宽度
    private int screenWidth = 1080;// 屏幕宽度, 默认值是1080

    /**
     * Called from the pager's onPageSelected before the matching button is checked.
     */
    public interface ViewSelecteListener {
        void onPageSelected(int position);
    }

    public interface OnHelperClickListener {
        void onHelperClick();
    }

    private ViewSelecteListener viewSelecteListener;
    private OnHelperClickListener onHelperClickListener;

    public XYViewTab(Context context) {
        super(context);
        init(context);
    }

    public XYViewTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XYViewTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = DensityUtil.getScreenWidth(context);
        lineWidth = DensityUtil.dp2px(context, 59);
        // The cast requires an AppCompatActivity context, and any other context throws
        // ClassCastException here. Its support FragmentManager hosts the pages.
        mActivity = (AppCompatActivity) context;
        titleList = new ArrayList<>();
        viewFragmentList = new ArrayList<>();
        buttonMap = new HashMap<>();
        fragmentList = new ArrayList<>();
        fragmentManager = mActivity.getSupportFragmentManager();

        // 初始化视图
        LayoutInflater.from(context).inflate(R.layout.sl_view_viewtab, this);

        // 找View的资源
        slRadioGroupTab = (RadioGroup) findViewById(R.id.slRadioGroupTab);
        slViewPager = (ViewPagerSlide) findViewById(R.id.slViewPager);
        bottomLine = findViewById(R.id.bottomLine);
        topTabLayout = (LinearLayout) findViewById(R.id.topTabLayout);

        slRadioGroupLayout = (RelativeLayout) findViewById(R.id.slRadioGroupLayout);
        // Keeps up to two pages on each side of the current one alive.
        slViewPager.setOffscreenPageLimit(2);
        // 设置ViewPager不能滑动
        slViewPager.setSlide(false);
    }

    /**
     * 添加显示的Value
     *
     * @param title
     * @param fragment
     */
    public XYViewTab addView(String title, Fragment fragment) {
        // Titles and fragments are paired by index, so add them together. Nothing is shown until
        // build.
        titleList.add(title);
        viewFragmentList.add(fragment);
        return this;
    }

    /**
     * 是否显示帮助界面
     *
     * @param isShowHelper
     * @return
     */
    public XYViewTab addHelper(boolean isShowHelper) {
        this.isShowHelper = isShowHelper;
        return this;
    }

    /**
     * The order matters. The buttons are created first, so initRadioTab's check(0) happens before
     * the checked-change listener exists and does not move the pager or start the animation.
     * Calling build again would add a second set of buttons and fragments.
     */
    public XYViewTab build() {
        initRadioTab(titleList);
        initViewFragment(viewFragmentList);
        initListener();
        return this;
    }

    /**
     * 初始化fragment
     *
     * @param fragmentList
     */
    private void initViewFragment(List<Fragment> fragmentList) {
        // 把传入的Fragment加入fragmentList
        for (int i = 0; i < fragmentList.size(); i++) {
            // The fragments are copied into the field list that backs the adapter. The ArrayList
            // cast below depends on init having created that field as an ArrayList.
            this.fragmentList.add(fragmentList.get(i));
        }
        // 新建一个FragmentVPAdapter 用来放置Fragment
        fragmentVPAdapter = new XYFragmentVPAdapter(fragmentManager, (ArrayList<Fragment>) this.fragmentList);
        fragmentVPAdapter.notifyDataSetChanged();
        slViewPager.setAdapter(fragmentVPAdapter);// 设置Adapter
        fragmentVPAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化RadioTab
     */
    private void initRadioTab(List<String> titleList) {
        // With no titles, no buttons are created and helper stays null.
        if (titleList.size() == 0) {
            return;
        }
        // 遍历创建RadioButton，并且创建动画所用到的数据
        int charCount = DensityUtil.dp2px(getContext(),150);
        buttonMap.clear();

        for (int i = 0; i < titleList.size(); i++) {
            // 创建按钮
            XYRadioButton tempButton = new XYRadioButton(context, 14);
            // 设置按钮的样式
            tempButton.setTextColor(getResources().getColorStateList(R.color.sl_button_viewtab_radio_text));
            tempButton.setTextSize(14);
            tempButton.setGravity(Gravity.CENTER);
            // The id equals the index. This lets check(position) and onCheckedChanged map straight
            // to pager positions.
            tempButton.setId(i);
            // 设置按钮的图标为透明
            Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent drawable hides the radio circle, so only the text shows.
            tempButton.setButtonDrawable(drawable);
            tempButton.setText(titleList.get(i));
            slRadioGroupTab.addView(tempButton);
            // Width 0 with weight 1 and height -1 (MATCH_PARENT) gives every button an equal share
            // of the group.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
            tempButton.setLayoutParams(layoutParams);
            buttonMap.put(titleList.get(i), tempButton);
        }
        // 动画的帮助类
        helper = new MoveAnimationHelper(bottomLine, titleList.size(), lineWidth, charCount);

        // 是否展示帮助界面
        if (titleList.size() != 0) {
            // Example: one title with addHelper(false) hides the tab row and underline and checks
            // nothing. One title with the default true, or two or more titles, checks button 0.
            if (titleList.size() == 1 && !isShowHelper) {
                // 否则不显示(默认全部是显示的)
                topTabLayout.setVisibility(GONE);
                bottomLine.setVisibility(GONE);
            } else
                slRadioGroupTab.check(0);
        }


    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // 切换View对应的界面
        slViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewSelecteListener != null) {
                    viewSelecteListener.onPageSelected(position);
                }
                // 让RadiuButton相对应
                slRadioGroupTab.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 让ViewPager和RadioButton对应
        slRadioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Because ids equal indexes, i is the page index. The two listeners call each other
            // but settle: checking an already checked button fires no change, and setCurrentItem
            // to the current page selects nothing new.
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // 切换指定的viewPage
                slViewPager.setCurrentItem(i, false);
                // 开启动画
                helper.startAnimation(i);
            }
        });

    }

    public void setViewSelecteListener(ViewSelecteListener viewSelecteListener) {
        this.viewSelecteListener = viewSelecteListener;
    }

    /**
     * 是否带有小红点
     *
     * @param title
     * @param isShowCircel
     */
    public void isShowRedCircel(String title, boolean isShowCircel) {
        // A title with no button is ignored.
        if (buttonMap.get(title) != null) {
            buttonMap.get(title).isShowRed(isShowCircel);
        }
    }

    /**
     * 选中指定的Tab
     */
    public void selectTab(int index) {
        // Ids equal indexes, so index is a page position. The check fires the group listener,
        // which switches the page and the underline.
        slRadioGroupTab.check(index);
    }

    /**
     * 给帮助的按钮添加点击事件的监听
     */
    public void setOnHelperClickListener(OnHelperClickListener onHelperClickListener) {
        this.onHelperClickListener = onHelperClickListener;
    }
}
