package com.elnera.util;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.elnera.ui.WebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /** Whether the app may see which apps run (usage access), which the task checks need. */
    public static boolean isAllowGetTask(Context ctx) {
        AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Any mode but MODE_ALLOWED, the
        // default mode included, counts as not allowed.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                ctx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isCanUseSim(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // No manager, or any SIM state other than ready, means no usable SIM.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Newest file first. */
    public static class CompratorByLastModified implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // The arguments are swapped, so the later time sorts first. Long.compare avoids the
            // overflow that subtracting the two times could cause.
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    }

    /** The channel named by the UMENG_CHANNEL meta-data. */
    public static String getChannelID(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // String.valueOf turns a missing key into "null", not "". A numeric value comes
                // back as its digits.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Empty when the package lookup fails or there is no meta-data at all.
        return "";
    }

    /** Coins to yuan (100000 coins = 1 yuan), two decimals. */
    public static String NumTORMB(String num) {
        // num must be a whole number, or parseLong throws. 250000 gives "2.50". Locale.US keeps
        // "." as the decimal separator.
        return String.format(Locale.US, "%.2f", Long.parseLong(num) / 100000.0);
    }

    /** Coins in units of 10000, one decimal. */
    public static String NumTOBi1(String num) {
        // 25000 gives "2.5"; a null, empty or fractional num throws.
        return String.format(Locale.US, "%.1f", Long.parseLong(num) / 10000.0);
    }

    public static String formatDate(Date date) {
        // A new formatter on each call, since SimpleDateFormat must not be shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static boolean isDevIdRight(String devId) {
        // Rejects null, empty, and ids made only of zeros and dashes, such as "000000000000000" or
        // "00-00".
        return devId != null && !devId.equals("") && !devId.matches("[0\\-]+");
    }

    /** Exchanges arrive three days later. */
    public static String getExchangeDate() {
        Calendar c = Calendar.getInstance();
        // Adding days rolls over month and year ends.
        c.add(Calendar.DAY_OF_MONTH, 3);
        return formatDate(c.getTime());
    }

    public static void ToWebActivity(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    public static String getInviteCode(Context ctx) {
        return PreferenceUtil.getInstance(ctx).getString("inviteCode", "");
    }

    public static void ClipStr(Context ctx, String str) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("code", str));
    }

    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            // One colour per pixel, in row-major order.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // matrix.get takes x before y, while the array index is y * width + x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // Null when encoding fails, so callers must check before showing it.
            return null;
        }
    }
}
