/*
 * Composite view holding a color button that toggles a color pop-up. A tap on the button first
 * notifies the optional menu-click listener, then shows or dismisses the pop-up. Choices made in
 * the pop-up flow through the listener set up in initListener to the outside ColorSelectListener,
 * and color choices also repaint the button. init creates the pop-up before it looks up the
 * button, and initListener needs both, so this order must be kept.
 */
package com.tortavo.classcommonlib.menu.text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.menu.color.ColorMenuClickListener;
import com.tortavo.classcommonlib.menu.color.ColorSelectListener;

/**
 * 颜色的菜单控件
 */

public class TextColorMenu extends RelativeLayout {

    private TextColorChooseView menuBtn;
    private TextColorShowPop colorShowPop;
    private ColorSelectListener colorSelectListener;
    private ColorMenuClickListener colorMenuClickListener;

    public TextColorMenu(Context context) {
        super(context);
        init(context);
    }

    public TextColorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextColorMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context mContext) {
        // Inflating with this as root attaches the layout directly, so the returned view is this
        // layout and menuBtn is found inside it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_textcolormenu, this);
        colorShowPop = new TextColorShowPop(mContext);
        menuBtn = (TextColorChooseView) view.findViewById(R.id.menuBtn);
        menuBtn.setSelected(false);
        initListener();
    }

    private void initListener() {
        menuBtn.setColorBtnClickListener(new TextColorChooseView.ColorBtnClickListener() {
            @Override
            public void onColorClick() {
                if(colorMenuClickListener != null){
                    colorMenuClickListener.onColorMenuClick();
                }
                if (colorShowPop.isShowing()) {
                    colorShowPop.dismiss();
                } else {
                    showPopWindow();
                }
            }
        });

        colorShowPop.setColorSelectListener(new ColorSelectListener() {
            @Override
            public void onChoose(int color) {
                // The pop-up is closed only when an outside listener is set; the button takes the
                // chosen color either way.
                if (colorSelectListener != null) {
                    colorSelectListener.onChoose(color);
                    disColorMenu();
                }
                menuBtn.setSelectColor(color);
            }

            @Override
            public void onThickness(int radio) {
                // Thickness choices never change the button's color.
                if (colorSelectListener != null) {
                    colorSelectListener.onThickness(radio);
                    disColorMenu();
                }
            }
        });
    }


    public void setPaintDefaultColor(int color) {
        // The button gets the value converted by typeToColor while the pop-up receives the raw
        // value, so a caller may pass either a type code or a color int.
        menuBtn.setSelectColor(typeToColor(color));
        colorShowPop.setPaintDefaultColor(color);
    }


    private int typeToColor(int type) {
        // Codes 1 through 8 map to fixed colors; any other int is taken to be a color already and
        // returned as is, e.g. 0xFFFF0000 comes back unchanged.
        if (type == 2) {
            return Color.parseColor("#FFFFFF");
        } else if (type == 3) {
            return Color.parseColor("#FF9B9E");
        } else if (type == 4) {
            return Color.parseColor("#FD2C0A");
        } else if (type == 5) {
            return Color.parseColor("#FFD400");
        } else if (type == 6) {
            return Color.parseColor("#98CD47");
        } else if (type == 7) {
            return Color.parseColor("#0097F0");
        } else if (type == 8) {
            return Color.parseColor("#8B6DC2");
        } else if (type == 1) {
            return Color.parseColor("#000000");
        }

        return type;
    }


    public View getColorMenuBtn(){
        return menuBtn;
    }

    public void setColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    /**
     * 弹出颜色菜单在左上边
     */
    private void showPopWindow() {
        // The product stays zero until the button has been measured with a non-zero size, so a tap
        // before layout shows nothing.
        int maxHeight = menuBtn.getHeight() * menuBtn.getWidth();
        if (maxHeight != 0) {
            // With w=h=60, popWidth=300 and popHeight=200, x is -300-30-10=-340, so the pop-up
            // ends 40 px left of the button. y is -(200+60)/2=-130, which lifts its top from the
            // button's bottom to 70 px above the button's top, so both centres line up.
            colorShowPop.showAsDropDown(menuBtn, -colorShowPop.getPopWidth() - menuBtn.getWidth() / 2 - menuBtn.getWidth() / 6, -(colorShowPop.getPopHeight() + menuBtn.getHeight()) / 2);
        }
    }


    public void disColorMenu() {
        colorShowPop.dismiss();
    }


    public void setColorMenuClickListener(ColorMenuClickListener colorMenuClickListener) {
        this.colorMenuClickListener = colorMenuClickListener;
    }
}
