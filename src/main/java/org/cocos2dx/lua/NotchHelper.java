/*
 * Works out whether the display has a notch and how tall it is, then hands the result to native
 * code. The constructor first asks the display-cutout API. Only if that finds no notch does it try
 * reflective vendor probes one after another, stopping at the first that reports a notch. Every
 * probe writes the same two fields, and later probes can overwrite notchHeight. On Android P and
 * later, a window-insets listener repeats the cutout check and pushes the result through
 * JavaCallCPlusPlusHelper.SetNotchInfo each time insets are applied.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchHelper {


    /**
     * Passed as the feature flag in hasNotchInScreenVIVO, which also converts the same value from
     * dp to pixels as the height.
     */
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角

    private Activity context = null;
    private boolean hasNotchInScreen = false;
    private int notchHeight = 0;
    /**
     * Applied to raw pixel heights; an 81 px inset becomes (int)(32.0 / 54.0 * 81) = 48.
     */
    private double scale = 32.0 / 54.0;

    public NotchHelper(Activity _context)
    {
        context = _context;
        hasNotchInScreen = false;
        notchHeight = 0;

        // Sets fullscreen, stable-layout flags and lets the window extend into the short-edge
        // cutout before any insets are read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            context.getWindow().getDecorView().setSystemUiVisibility
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            context.getWindow().setAttributes(lp);

            View decorView = context.getWindow().getDecorView();
            if (decorView != null)
            {
                // getRootWindowInsets returns null until the view is attached, so the
                // constructor's direct check may find nothing; this listener repeats the check
                // once real insets arrive and returns the insets unchanged.
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        hasNotchInScreenAndroidP();
                        JavaCallCPlusPlusHelper.SetNotchInfo(getIsNotch(), getNotchHeight());
                        return windowInsets;
                    }
                });
            }
        }

        // Tried in a fixed order; each later probe runs only while hasNotchInScreen is still
        // false.
        hasNotchInScreenAndroidP();
        if (!hasNotchInScreen) {
            hasNotchInScreenHuaWei();
            if (!hasNotchInScreen) {
                hasNotchInScreenXiaomi();
                if (!hasNotchInScreen) {
                    hasNotchInScreenOPPO();
                    if (!hasNotchInScreen) {
                        hasNotchInScreenVIVO();
                    }
                }
            }
        }
    }

    public boolean getIsNotch(){
        return hasNotchInScreen;
    }

    public int getNotchHeight(){
        return notchHeight;
    }


    /**
     * Only ever sets the flag to true and never clears it, so a screen without a cutout keeps any
     * earlier values. The height is the safe top inset, scaled: 108 px gives 64.
     */
    public void hasNotchInScreenAndroidP()
    {
        View decorView = context.getWindow().getDecorView();
        if (decorView != null)
        {
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null)
                    {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        // No cutout is reported on screens without a notch
                        if (displayCutout != null)
                        {
                            hasNotchInScreen = true;
                            int topNotchHeight = displayCutout.getSafeInsetTop();
                            notchHeight = (int)(scale * topNotchHeight);
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
    }


    /**
     * HuaWei.
     */
    public void hasNotchInScreenHuaWei() {
        // The vendor's static hasNotchInScreen is called by reflection with the Class object as
        // receiver, which a static call ignores; any failure only logs and leaves the fields as
        // they were.
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotchInScreen = (boolean)get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch HuaWei", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch HuaWei", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch HuaWei", "hasNotchInScreen Exception");
        }

        if (hasNotchInScreen) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                // Index 1 of the returned array is taken as the height and then scaled.
                int[] temp = (int[])get.invoke(HwNotchSizeUtil);
                notchHeight = temp[1];
                notchHeight = (int)(scale * notchHeight);
            } catch (ClassNotFoundException e) {
                Log.e("Notch HuaWei", "getNotchSize ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch HuaWei", "getNotchSize NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch HuaWei", "getNotchSize Exception");
            }
        }
    }

    /**
     * XiaoMi.
     */
    public void hasNotchInScreenXiaomi() {
        try{
            ClassLoader cl = context.getClassLoader();
            // Reads the property ro.miui.notch through the hidden SystemProperties.getInt, with 0
            // as the default; only the value 1 counts as a notch.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes= { String.class, int.class };
            Method get=SystemProperties.getMethod("getInt", paramTypes);

            //参数
            Object[] params = new Object[]{ "ro.miui.notch", 0 };
            int result = (int) get.invoke(SystemProperties, params);
            hasNotchInScreen = result == 1;
            if (hasNotchInScreen) {
                // The height comes from the framework dimen notch_height when it exists; otherwise
                // notchHeight keeps its earlier value before scaling.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    notchHeight = context.getResources().getDimensionPixelSize(resourceId);
                }

                notchHeight = (int)(scale * notchHeight);
            }
        } catch (ClassNotFoundException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen InvocationTargetException");
        }
    }

    /**
     * OPPO.
     */
    public void hasNotchInScreenOPPO() {
        try{
            hasNotchInScreen = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotchInScreen)
            {
                // Takes the text after the last ']' and its last comma-separated field: "x]y,z,80"
                // gives 80, which scales to 47. A parse failure is caught and logged, while
                // hasNotchInScreen stays true.
                String[] strs = SystemProperties.get("ro.oppo.screen.heteromorphism").split("]");
                strs = strs[strs.length - 1].split(",");
                notchHeight = Integer.parseInt(strs[strs.length - 1]);
                notchHeight = (int)(scale * notchHeight);
            }
        } catch (Exception e) {
            Log.e("Notch OPPO", "Error error.");
        }
    }

    /**
     * VIVO.
     */
    public void hasNotchInScreenVIVO() {
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Unlike the other probes, the height here is not multiplied by scale.
            hasNotchInScreen = (boolean)get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            if (hasNotchInScreen)
            {
                notchHeight = dp2px(context, NOTCH_IN_SCREEN_VIVO);
            }
        } catch (ClassNotFoundException e) {
            Log.e("Notch VIVO", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch VIVO", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch VIVO", "hasNotchInScreen Exception");
        }
    }

    private static int dp2px(Context context, int dpValue) {
        // Uses the display density and truncates; at density 3.0, 32 dp gives 96 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }


    /**
     * Reflective wrapper around the hidden android.os.SystemProperties.get; any reflective failure
     * is logged and returns an empty string instead of throwing.
     */
    public static class SystemProperties {
        public static String get(String key) {
            String ret = "";
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("get", String.class);
                Object systemProperties = SystemProperties.newInstance();
                ret = (String)get.invoke(systemProperties, key);
            } catch (ClassNotFoundException e) {
                Log.e("Error SystemProperties", "get error() ClassNotFoundException", e);
            } catch (NoSuchMethodException e) {
                Log.e("Error SystemProperties", "get error() NoSuchMethodException", e);
            } catch (InstantiationException e) {
                Log.e("Error SystemProperties", "get error() InstantiationException", e);
            } catch (IllegalAccessException e) {
                Log.e("Error SystemProperties", "get error() IllegalAccessException", e);
            } catch (IllegalArgumentException e) {
                Log.e("Error SystemProperties", "get error() IllegalArgumentException", e);
            } catch (InvocationTargetException e) {
                Log.e("Error SystemProperties", "get error() InvocationTargetException", e);
            }
            return ret;
        }
    }
}
