/*
 * Static helpers with no shared state, grouped as network and screen queries, soft keyboard
 * control, PackageManager lookups, regex input checks and size conversions. The patterns are
 * compiled once as constants, and every checker returns false for null input. Lookups that can
 * fail return a fallback (0, "", false or null) instead of throwing.
 */
package com.evtelio.zbooking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evtelio.zbooking.application.MyApplication;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 常用工具：网络、屏幕、键盘、版本和输入校验
 */
public final class CommonUtils {

    /**
     * Local part of letters, digits and ._%+-, then @, a domain of letters, digits, dots and
     * hyphens, and a final label of at least two letters; matches() requires the whole string to
     * fit.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * One character in U+4E00–U+9FA5 is enough, because isCN uses find() rather than matches().
     */
    private static final Pattern CN = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * A number with an optional fraction, an optional K/M/G in either case, an optional B, and
     * optional surrounding spaces: "12.5M", " 800 kb " and "2048" all match.
     */
    private static final Pattern FILE_SIZE = Pattern.compile("^\\s*([0-9]+(?:\\.[0-9]+)?)\\s*([KkMmGg]?)[Bb]?\\s*$");

    private CommonUtils() {
    }

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeigh(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        return ViewUtils.dipTopx(context, dpValue);
    }

    /**
     * 文字颜色选择器（res/drawable 下的颜色 selector）
     */
    public static ColorStateList setText_Selector(Context context, int resId) {
        try {
            // createFromXml throws on a resource that is not a valid color selector; the caller
            // then gets null and must handle it.
            return ColorStateList.createFromXml(context.getResources(), context.getResources().getXml(resId));
        } catch (Exception e) {
            return null;
        }
    }

    public static void showKeyboard(View view) {
        // Focus comes first so the input method attaches to this view before it is asked to show.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide from, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(view);
        }
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否含有中文
     */
    public static boolean isCN(String str) {
        return str != null && CN.matcher(str).find();
    }

    /**
     * 是否含有表情字符
     */
    public static boolean checkFace(String str) {
        if (str == null) {
            return false;
        }
        // Steps by code point: a character outside the BMP takes two chars, and charCount gives 2,
        // so a surrogate pair is tested once as a whole. U+2600–U+27BF covers the Miscellaneous
        // Symbols and Dingbats blocks.
        for (int i = 0; i < str.length(); ) {
            int codePoint = str.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint) || (codePoint >= 0x2600 && codePoint <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package is not found.
            return 0;
        }
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // The call is made only for its NameNotFoundException: if it returns, the package is
            // installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstallByread(String packageName) {
        // Same check, made against MyApplication.mContext instead of a caller's context.
        return checkApkExist(MyApplication.mContext, packageName);
    }

    /**
     * 升级包大小（如 "12.5M"、"800K" 或字节数）换算成字节，至少为 1
     */
    public static long caluateFileSize(String size) {
        // Null is treated as "", which fails the pattern and gives 1.
        java.util.regex.Matcher m = FILE_SIZE.matcher(size == null ? "" : size);
        if (!m.matches()) {
            return 1;
        }
        double value = Double.parseDouble(m.group(1));
        // Group 2 is empty when no unit is given, so the number is taken as bytes.
        String unit = m.group(2).toUpperCase();
        if (unit.equals("K")) {
            value *= 1024;
        } else if (unit.equals("M")) {
            // "12.5M" gives 12.5 × 1048576 = 13107200.
            value *= 1024 * 1024;
        } else if (unit.equals("G")) {
            // 1024³ = 1073741824 still fits in an int, and the multiplication itself is done in
            // double.
            value *= 1024 * 1024 * 1024;
        }
        // Truncates toward zero, then applies the floor: "0.4" becomes 0 and is returned as 1.
        return Math.max(1, (long) value);
    }

    /**
     * 文件大小（MB）
     */
    public static double getFileSizeM(File file) {
        // A 3145728-byte file gives 3.0.
        return file.length() / (1024.0 * 1024.0);
    }
}
