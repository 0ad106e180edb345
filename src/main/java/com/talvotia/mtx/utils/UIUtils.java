/*
 * Static helpers shared across the app: toasts that can be raised from any thread, network checks,
 * Glide image loading with optional placeholders and cache bypass, unit and date formatting, input
 * checks and filters, a click debounce, a shake animation and a TabLayout margin tweak. Methods
 * without a Context argument reach the application instance through context(), so the application
 * must exist before they are called. The only state held here is the main-thread Handler and the
 * precompiled patterns, all final; the click debounce keeps its state in each view's tags instead.
 */
package com.talvotia.mtx.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.talvotia.mtx.view.TouchImageView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 界面、格式和图片的工具方法
 */
public class UIUtils {

    /**
     * Bound to the main looper so showToast can hand work to the UI thread from any background
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday 1 through Saturday
     * 7, so the array must stay Sunday first.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Eleven digits, a leading 1 and a second digit from 3 to 9: 13800000000 matches, 12800000000
     * does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches any character that is not an ASCII letter, digit, CJK ideograph in U+4E00 to U+9FA5,
     * whitespace or middle dot.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5\\s·]");
    /**
     * Integer part is 0 or up to eight digits with no leading zero, plus an optional one- or
     * two-digit fraction: 12.5 and 0.01 match, 012 and 1.234 do not, and 0 matches here but fails
     * the later > 0 check.
     */
    private static final Pattern PAY_MONEY = Pattern.compile("^(0|[1-9]\\d{0,7})(\\.\\d{1,2})?$");
    /**
     * Window in milliseconds within which avoidRepeatClick rejects another click on the same view.
     */
    private static final long REPEAT_CLICK_MS = 1000;

    /**
     * Application context from UILApplication, used by the helpers that take no caller context.
     */
    private static Context context() {
        return UILApplication.getInstance();
    }

    /**
     * Toast.makeText needs a looper thread, so calls from other threads are posted to mainHandler
     * and show a little later instead of at once.
     */
    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both end in false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiNet() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Same check as isNetworkAvailable plus the active network being Wi-Fi, so a connected
        // mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void setLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Loads src (a drawable id, a url or path, or a Uri); -1 means no placeholder or error image. */
    public static void setNetImg(Context context, Object src, ImageView iv, int placeholderRes, int errorRes,
                                 boolean noCache, boolean noAnim) {
        // Starts from empty options so each flag adds only its own setting; -1 leaves Glide's
        // defaults for placeholder and error.
        RequestOptions options = new RequestOptions();
        if (placeholderRes != -1) {
            options = options.placeholder(placeholderRes);
        }
        if (errorRes != -1) {
            options = options.error(errorRes);
        }
        if (noCache) {
            // Skips both memory and disk cache, so a changed image at the same url is fetched
            // again.
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (noAnim) {
            options = options.dontAnimate();
        }
        Glide.with(context).load(src).apply(options).into(iv);
    }

    public static void setNetImgCicrle(Context context, String url, ImageView iv, int placeholderRes, boolean noCache) {
        // The same resource serves as both placeholder and error image.
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(placeholderRes).error(placeholderRes);
        if (noCache) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(context).load(url).apply(options).into(iv);
    }

    public static void setNetImgCicrleBead(Context context, String url, ImageView iv, boolean noCache) {
        // Circle crop only; no placeholder or error image is set.
        RequestOptions options = RequestOptions.circleCropTransform();
        if (noCache) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /** Loads a gif or still image; radius is ignored when rounding is off. */
    public static void setNetImgGif(Context context, String url, ImageView iv, boolean asGif, int radius) {
        // Decodes as an animated GIF only when asGif is set and the url ends in .gif, compared
        // case-insensitively: "a.GIF" goes through asGif(), "a.png" loads as a still image, and a
        // null url loads normally.
        RequestBuilder<?> builder = asGif && url != null && url.toLowerCase(Locale.ROOT).endsWith(".gif")
                ? Glide.with(context).asGif().load(url) : Glide.with(context).load(url);
        builder.into(iv);
    }

    public static void setNetImg2TouchImage(Context context, String url, TouchImageView iv) {
        Glide.with(context).load(url).into(iv);
    }

    public static void clearImageCache(final Context context) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
        // part runs on its own thread.
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    public static int dip2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 6dp is 16.5 +
        // 0.5, giving 17px.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // X and y get separate factors, so the aspect ratio is not kept: 200x100 to 100x100 scales
        // x by 0.5 and y by 1; the final true turns on filtering.
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /** A coordinate with six decimals, as the server expects. */
    public static String setLatLngDecimal(String value) {
        // Rounds half up to six decimals and prints without an exponent: "116.4073965" becomes
        // "116.407397" and "1E-7" becomes "0.000000"; a non-numeric string throws
        // NumberFormatException.
        return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatDistance(int meters) {
        // Zero and negative distances both read "0m", while formatDistanceNoCheck prints a
        // negative value as it is.
        return meters <= 0 ? "0m" : formatDistanceNoCheck(meters);
    }

    public static String formatDistanceNoCheck(int meters) {
        // Below 1000 it prints whole meters; from 1000 on, kilometers with one decimal: 999 gives
        // "999m", 1000 gives "1.0km", 1260 gives "1.3km".
        if (meters < 1000) {
            return meters + "m";
        }
        return new DecimalFormat("0.0").format(meters / 1000.0) + "km";
    }

    public static String date2Str(long millis, String pattern) {
        // Locale.CHINA fixes month and weekday names for patterns that use them; the time zone is
        // the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static long str2Date(String date, String pattern) {
        try {
            // Any ParseException yields 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Today's times as "HH:mm", yesterday's as "昨天 HH:mm", older ones as "MM-dd". */
    public static String date2DayDate(long millis) {
        // Compares calendar days in the device time zone, not 24-hour spans: 23:50 yesterday seen
        // at 00:10 today gives "昨天 23:50".
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        if (sameDay(today, day)) {
            return date2Str(millis, "HH:mm");
        }
        // Moving back one calendar day handles month and year edges, so on 1 January it compares
        // against 31 December of the year before.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(today, day)) {
            return "昨天 " + date2Str(millis, "HH:mm");
        }
        // Everything else, including future days and earlier years, shows only "MM-dd" without the
        // year.
        return date2Str(millis, "MM-dd");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both year and day of year must match, so the same date in different years counts as
        // different.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getCurrentDayofWeek(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Checks a typed phone number; a wrong one is toasted here, as its callers show nothing. */
    public static boolean isPhone(String phone) {
        // A null number counts as invalid and is toasted too.
        boolean ok = phone != null && PHONE.matcher(phone).matches();
        if (!ok) {
            showToast("请输入正确的手机号");
        }
        return ok;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "" so callers always get a non-null string.
        return id == null ? "" : id;
    }

    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        // Replaces any filters already on the field, including a length limit set in the layout,
        // with the special-character filter alone.
        editText.setFilters(new InputFilter[]{specialCharFilter()});
    }

    public static void setEditTextInhibitInputSpeChatLimitInputSize(EditText editText, int size) {
        // Both filters run in this order: the special-character filter first drops a forbidden
        // insertion, then LengthFilter trims what is left to size.
        editText.setFilters(new InputFilter[]{specialCharFilter(), new InputFilter.LengthFilter(size)});
    }

    private static InputFilter specialCharFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole inserted chunk if any character in it is forbidden,
                // so pasting "ab#c" inserts nothing; null keeps the input as typed.
                return SPECIAL_CHARS.matcher(source).find() ? "" : null;
            }
        };
    }

    /** True when the view was not clicked within the last second. */
    public static boolean avoidRepeatClick(View view) {
        long now = System.currentTimeMillis();
        // The last accepted click time lives in the view's own tag, keyed by its id or by the
        // fixed key 0x7f7f0001 when it has none, so each view is timed separately with no shared
        // map.
        Object last = view.getTag(view.getId() == View.NO_ID ? 0x7f7f0001 : view.getId());
        // A click 800 ms after the last accepted one is rejected and leaves the stored time as it
        // was, so the window is measured from the last accepted click.
        if (last instanceof Long && now - (Long) last < REPEAT_CLICK_MS) {
            return false;
        }
        view.setTag(view.getId() == View.NO_ID ? 0x7f7f0001 : view.getId(), now);
        return true;
    }

    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            // Any installed package with this name counts; flags 0 asks for no extra package
            // details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Counts from ten thousand on are shown in 万 with one decimal. */
    public static String formatterNum(int num) {
        // Plain count below 10000, otherwise tens of thousands with one decimal and a "w" suffix:
        // 9999 gives "9999", 12345 gives "1.2w", 16800 gives "1.7w".
        if (num < 10000) {
            return String.valueOf(num);
        }
        return new DecimalFormat("0.0").format(num / 10000.0) + "w";
    }

    /** Portrait videos fill the player, landscape ones are fitted inside it. */
    public static void setVideoType(String width, String height) {
        GSYVideoType.setShowType(getVideoCoverType(width, height)
                ? GSYVideoType.SCREEN_TYPE_FULL : GSYVideoType.SCREEN_TYPE_DEFAULT);
    }

    /** True for a portrait video (taller than wide), whose cover is cropped to fill. */
    public static boolean getVideoCoverType(String width, String height) {
        try {
            // Unparseable or null sizes count as landscape, and so does a square video with equal
            // sides.
            return Integer.parseInt(height) > Integer.parseInt(width);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge,
                                                          float shakeDegrees, long duration) {
        // Scale path: shrink to scaleSmall at a quarter of the run, grow to scaleLarge by half,
        // hold until three quarters, then return to 1.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1.0f), Keyframe.ofFloat(0.25f, scaleSmall),
                Keyframe.ofFloat(0.5f, scaleLarge), Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1.0f, 1.0f));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.0f), Keyframe.ofFloat(0.25f, scaleSmall),
                Keyframe.ofFloat(0.5f, scaleLarge), Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1.0f, 1.0f));
        // Rotation alternates between -shakeDegrees and +shakeDegrees every tenth of the duration,
        // starting and ending at 0 so the view is left unrotated.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.1f, -shakeDegrees), Keyframe.ofFloat(0.2f, shakeDegrees),
                Keyframe.ofFloat(0.3f, -shakeDegrees), Keyframe.ofFloat(0.4f, shakeDegrees),
                Keyframe.ofFloat(0.5f, -shakeDegrees), Keyframe.ofFloat(0.6f, shakeDegrees),
                Keyframe.ofFloat(0.7f, -shakeDegrees), Keyframe.ofFloat(0.8f, shakeDegrees),
                Keyframe.ofFloat(0.9f, -shakeDegrees), Keyframe.ofFloat(1.0f, 0f));
        // Returned unstarted, so callers must call start() and set any repeat themselves.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotate);
        animator.setDuration(duration);
        return animator;
    }

    /** Narrows each tab's indicator to the given margin (dip) on both sides. */
    public static void reflexTablayoutIndicator(final TabLayout tabLayout, final int marginDip) {
        // Posted so it runs after the TabLayout has created its tab views; run at once, the strip
        // could still be empty.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the private indicator strip by reflection; if the field is missing,
                    // the exception is printed and the margins stay as they were.
                    Field field = TabLayout.class.getDeclaredField("slidingTabIndicator");
                    field.setAccessible(true);
                    LinearLayout strip = (LinearLayout) field.get(tabLayout);
                    // Each side gets half: marginDip 20 at density 2 is 40px, so 20px on each side
                    // of every tab and 40px between neighbouring tabs.
                    int margin = dip2px(marginDip) / 2;
                    for (int i = 0; i < strip.getChildCount(); i++) {
                        View tab = strip.getChildAt(i);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tab.setLayoutParams(params);
                        tab.invalidate();
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The host of a url, or "" when it has none. */
    public static String getDomain(String url) {
        // A null url is parsed as "", whose host is null, so the result is ""; a string without a
        // scheme, such as "a.com/b", has no host either.
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getHost() == null ? "" : uri.getHost();
    }

    /** An amount above zero with at most two decimals. */
    public static boolean isPayConformRules(String money) {
        // The pattern runs first, so parseDouble only sees well-formed numbers and cannot throw;
        // "0" and "0.00" pass the pattern but fail the > 0 check.
        return money != null && PAY_MONEY.matcher(money).matches() && Double.parseDouble(money) > 0;
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // With no scheme or the file scheme, the path part is already the file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Other schemes, such as content, are asked for the media DATA column; a provider without
        // that column, or an empty cursor, leaves the result null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            // Closed once it has been read, whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static String stringToMD5(String text) {
        try {
            // Hashes the UTF-8 bytes and prints each byte, masked with 0xff, as two lowercase hex
            // digits, giving 32 characters; any exception, including a null text, returns null.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
