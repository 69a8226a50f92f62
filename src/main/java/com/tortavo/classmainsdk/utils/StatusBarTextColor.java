/*
 * Switches status-bar text and icons between dark and light. StatusBarLightMode first sets the
 * standard system UI flag. It then tries two hooks by reflection in turn,
 * MIUISetStatusBarLightMode and then FlymeSetStatusBarLightMode. Only if both fail does it reapply
 * the standard flag on API 23 and above. The result is 1 or 2 for the first or second hook, 3 for
 * the standard flag, and 0 when below API 19 or when nothing matched.
 */
package com.tortavo.classmainsdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarTextColor {
    /**
     * 设置状态栏字体及图标为深色或浅色
     *
     * @param activity    需要设置的activity
     * @param isDarkColor 是否把状态栏字体及图标颜色设置为深色
     * @return 1:MIUUI 2:Flyme 3:android6.0
     */
    public static int StatusBarLightMode(Activity activity, boolean isDarkColor) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上版本

            if (isDarkColor) {
                // setSystemUiVisibility replaces the whole flag set, so passing 0 for the light
                // case also clears any other system UI flags the activity had.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }

            // Each hook returns false when its reflective lookup throws, and that is what lets the
            // next branch run.
            if (MIUISetStatusBarLightMode(activity.getWindow(), isDarkColor)) {//小米
                result = 1;
            } else if (FlymeSetStatusBarLightMode(activity.getWindow(), isDarkColor)) {//魅族
                result = 2;
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (isDarkColor) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(0);
                }
                result = 3;
            }

        }
        return result;
    }


    /**
     * 需要MIUIV6以上
     *
     * @param window        需要设置的窗口
     * @param dark          是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // The flag value is read at runtime from a hidden LayoutParams class. Where that
                // class does not exist, forName throws and false is returned.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask: the flag as both sets the bit, and 0
                // with the flag as the mask clears only that bit.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }


    /**
     * 需要Flymev4以上
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence getInt(null), while the flag word lives
                // on this window's LayoutParams. Dark ORs the bit in, light ANDs ~bit, and other
                // bits keep their values. setAttributes then applies the change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

}
