/*
 * A vertical scrolling toolbar of whiteboard tools: a PPT-click button, a select/drag button, a
 * pen color menu, a text button with its text color menu, and a delete button. initView binds the
 * child views and then applies the default paint color and PPT selection, so every method except
 * the null-checked show* methods needs initView to have run first. Click handlers mark the tapped
 * tool selected, deselect other tools, and forward the choice to an optional MenuListener set
 * through setMenuListener. onlyShowPPTClickModel and showStuModel switch which buttons are visible
 * for two modes.
 */
package com.tortavo.classboardsdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.tortavo.classboardsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.menu.color.ColorMenu;
import com.tortavo.classcommonlib.menu.color.ColorMenuClickListener;
import com.tortavo.classcommonlib.menu.color.ColorSelectListener;
import com.tortavo.classcommonlib.menu.text.TextColorMenu;

public class ScrollToolsView extends BaseLayout {


    private MenuListener menuListener;

    public ScrollToolsView(Context context) {
        super(context);
    }

    public ScrollToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ScrollView      scrollView;
    private ImageView       dragBtn;
    private ImageView       deleBtn;
    private ImageView       pptBtn;
    private InputTextViewButton textBtn;
    private ColorMenu colorBtn;
    private TextColorMenu textColorBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.view_scrolltools;
    }

    @Override
    protected void initData() {

    }

    private Handler handler = null;

    @Override
    protected void initView() {
        handler = new Handler(Looper.getMainLooper());
        scrollView = bindViewId(R.id.scrollview);
        pptBtn = bindViewId(R.id.btn_ppt);
        dragBtn = bindViewId(R.id.btn_drag);
        colorBtn = bindViewId(R.id.colorMenu);
        deleBtn = bindViewId(R.id.btn_dele);
        textBtn = bindViewId(R.id.btn_text);
        textColorBtn = bindViewId(R.id.btn_textcolor);
        // These calls touch the bound views, so they must follow the bindViewId calls.
        // setPaintDefaultColor(1) also deselects the text and drag buttons.
        setPaintDefaultColor(1);
        setPPTSelectedBtn(true);
        initEvent();
    }

    public void scrollToUp() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    public void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    public void setPenBtnSelected(boolean isSelected) {
        // Marks only the pen menu's button. Unlike setSelectColorBtn, it sends no onColorBtnClick.
        colorBtn.getColorMenuBtn().setSelected(isSelected);
    }

    public void setPaintDefaultColor(int i) {
        setSelectedTextBtn(false);
        setSelectDragBtn(false);
        // The same value goes to both the pen menu and the text color menu.
        colorBtn.setPaintDefaultColor(i);
        textColorBtn.setPaintDefaultColor(i);
    }

    private void initEvent() {
        pptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the pen color menu, selects PPT and clears the rest. Because the two
                // color setters notify the listener, onTextColorBtnClick(false) and
                // onColorBtnClick(false) arrive before onPPTClick.
                colorBtn.disColorMenu();
                setPPTSelectedBtn(true);
                setSelectDragBtn(false);
                setSelectedTextBtn(false);
                setSelectTextColorBtn(false);
                setSelectColorBtn(false);
                if(menuListener != null)
                    menuListener.onPPTClick();
            }
        });

        colorBtn.setColorMenuClickListener(new ColorMenuClickListener() {
            @Override
            public void onColorMenuClick() {
                // Opening the pen color menu selects it, and setSelectColorBtn(true) then reports
                // onColorBtnClick(true) to the listener.
                setPPTSelectedBtn(false);
                setSelectDragBtn(false);
                setSelectedTextBtn(false);
                setSelectTextColorBtn(false);
                setSelectColorBtn(true);
            }
        });

        colorBtn.setColorSelectListener(new ColorSelectListener() {
            @Override
            public void onChoose(int color) {
                if(menuListener != null)
                    menuListener.onColorChoose(color);
            }

            @Override
            public void onThickness(int thickness) {
                // Thickness from the pen menu and from the text color menu both go to the same
                // onThickness, so the listener gets no hint of which menu sent it.
                if(menuListener != null)
                    menuListener.onThickness(thickness);
            }
        });

        dragBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pen color selection, which sends onColorBtnClick(false), before
                // selecting drag and reporting onDragBtnCilck(true).
                colorBtn.disColorMenu();
                setPPTSelectedBtn(false);
                setSelectColorBtn(false);
                setSelectedTextBtn(false);
                setSelectDragBtn(true);
                if(menuListener != null)
                    menuListener.onDragBtnCilck(true);
            }
        });

        textBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorBtn.disColorMenu();
                setPPTSelectedBtn(false);
                setSelectColorBtn(false);
                setSelectDragBtn(false);
                setSelectedTextBtn(true);
                if (menuListener != null)
                    menuListener.onTextBtnClick();
            }
        });

        textColorBtn.setColorMenuClickListener(new ColorMenuClickListener() {
            @Override
            public void onColorMenuClick() {
                setPPTSelectedBtn(false);
                setSelectDragBtn(false);
                setSelectedTextBtn(false);
                setSelectColorBtn(false);
                setSelectTextColorBtn(true);
            }
        });

        textColorBtn.setColorSelectListener(new ColorSelectListener() {
            @Override
            public void onChoose(int color) {
                // The text button is recolored only when a listener is set, so without one the
                // chosen color does not show on it.
                if(menuListener != null) {
                    menuListener.onTextColorChoose(color);
                    textBtn.setColor(color);
                }
            }

            @Override
            public void onThickness(int thickness) {
                if(menuListener != null)
                    menuListener.onThickness(thickness);
            }
        });

        deleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is an action rather than a tool, so it changes no selection state.
                if(menuListener != null)
                    menuListener.onDeleBtnClick();
            }
        });
    }

    public void setPPTSelectedBtn(boolean b) {
        pptBtn.setSelected(b);
    }

    public void setSelectedTextBtn(boolean b) {
        textBtn.setSelected(b);
    }

    public void setSelectColorBtn(boolean b) {
        // Sets the pen button state and reports it. Every caller therefore emits onColorBtnClick,
        // including the other tools' click handlers.
        colorBtn.getColorMenuBtn().setSelected(b);
        if (menuListener != null)
            menuListener.onColorBtnClick(b);
    }

    public void setSelectTextColorBtn(boolean b) {
        textColorBtn.getColorMenuBtn().setSelected(b);
        if (menuListener != null)
            menuListener.onTextColorBtnClick(b);
    }

    public void setSelectDragBtn(boolean b) {
        dragBtn.setSelected(b);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void showPPTClickBtn(boolean isShow) {
        // The null check lets visibility be set before initView has bound the views.
        if (pptBtn != null) pptBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showTextBtn(boolean isShow) {
        // Toggles the text color menu; the text button keeps its own visibility.
        if (textColorBtn != null) textColorBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showDelBtn(boolean isShow) {
        if (deleBtn != null) deleBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showSelectBtnBtn(boolean isShow) {
        if (dragBtn != null) dragBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showPenColorBtn(boolean isShow) {
        if (colorBtn != null) colorBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void onlyShowPPTClickModel() {
        // Selects PPT directly without any listener callback, then shows only the PPT button.
        // pptBtn is not null-checked, so initView must have run.
        pptBtn.setSelected(true);

        showPPTClickBtn(true);
        showTextBtn(false);
        showDelBtn(false);
        showSelectBtnBtn(false);
        showPenColorBtn(false);
    }

    /***
     * 切换到学生模式
     */
    public void showStuModel() {
        pptBtn.setSelected(false);
        // Selects the pen color menu view directly, so no onColorBtnClick is sent. PPT and text
        // color are hidden, while delete, drag and pen color are shown.
        colorBtn.setSelected(true);
        showPPTClickBtn(false);
        showTextBtn(false);
        showDelBtn(true);
        showSelectBtnBtn(true);
        showPenColorBtn(true);
    }

    /**
     * Every call site checks for null, so a toolbar without a listener still updates its own
     * selection state.
     */
    public interface MenuListener {
        void onColorBtnClick(boolean color);

        void onTextColorBtnClick(boolean color);

        void onDragBtnCilck(boolean open);

        void onDeleBtnClick();

        void onColorChoose(int color);

        void onTextColorChoose(int color);

        void onThickness(int i);

        void onPPTClick();

        void onTextBtnClick();
    }
}
