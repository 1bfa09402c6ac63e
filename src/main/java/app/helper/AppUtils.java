/*
 * Static helpers that read facts about the running app and device, and that start other
 * activities. The version name from getVersionName feeds the user-agent tag in appendAppTag and
 * the integer built by getVersionCode. Signing certificates pass from getSignatureDigests through
 * signatureDigests and signatureSha256 to Base64 SHA-256 strings, and getLastSignatureDigest picks
 * the final one. launchApp falls back to openMarket, which falls back from a market: URI to a web
 * URL. All verbose logging depends on the debug flag, which is read from Logger once.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.Hex;
import com.dalmelio.mobile.R;
import com.dalmelio.mobile.app.BaseApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class AppUtils
{
    private final static String TAG = "EtcUtils";

    /**
     * Captured once when the class initialises, so changing Logger.level afterwards does not
     * switch this class's logging on or off.
     */
    private static final boolean debug = Logger.isVerbose();

    public static String appendAppTag(String p_userAgent)
    {
        // A null agent is treated as empty, so the result then starts with a space.
        p_userAgent = p_userAgent != null ? p_userAgent : "";
        // If getVersionName returns null, string concatenation puts the text null in the tag.
        String appTag = "NSK_MALL_APP " + getVersionName(BaseApplication.getContext());

        // The contains check makes the call idempotent: an agent that already carries the tag
        // comes back unchanged.
        if (!p_userAgent.contains(appTag))
        {
            p_userAgent += " " + appTag;
        }

        return p_userAgent;
    }

    /**
     * Returns a new random UUID on every call, so repeated calls give different ids; the context
     * is only logged and does not affect the value.
     */
    public static String generateDeviceId(Context context) {

        if (debug) {
            Logger.logError(TAG, "context = " + context);
        }

        String deviceId = UUID.randomUUID().toString();

        if (debug) {
            Logger.logError(TAG, "deviceId = " + deviceId);
        }

        return deviceId;
    }

    /**
     * Prints each byte as two unsigned upper-case hex digits preceded by a colon, then drops the
     * first colon: {0x0A, (byte) 0xFF} builds ":0A:FF" and returns "0A:FF".
     */
    public static String toColonHex(byte[] bytes) {

        StringBuilder stringBuilder = new StringBuilder();

        for (byte b : bytes) {

            stringBuilder.append(String.format(":%02X", b));
        }

        String colonHex = stringBuilder.toString();

        // Guards substring(1), which would throw on the empty string that an empty array produces.
        if (0 < colonHex.length()) {

            colonHex = colonHex.substring(1);
        }

        return colonHex;
    }

    /**
     * Returns null when the digests can't be read, when the list is empty, or when its last entry
     * is null.
     */
    public static String getLastSignatureDigest(final Context context) {

        String lastSignatureDigest = null;

        List<String> signatureDigests = getSignatureDigests(context);

        if (signatureDigests != null) {

            int signatureDigestsCount = signatureDigests.size();

            if (0 < signatureDigestsCount) {

                String parsedDigest = signatureDigests.get(signatureDigestsCount - 1);

                if (parsedDigest != null) {

                    try {

                        // Re-encode without line wraps
                        byte[] decoded = Base64.decode(parsedDigest, Base64.NO_WRAP);
                        // signatureSha256 encodes with Base64.DEFAULT, which ends the text with a
                        // newline. Decoding and then re-encoding yields the same 32 digest bytes
                        // as one unbroken line. A malformed value is caught and leaves the result
                        // null.
                        lastSignatureDigest = Base64.encodeToString(decoded, Base64.NO_WRAP);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        return lastSignatureDigest;
    }

    /**
     * Uses the smaller pixel dimension, so the value does not change with orientation: a 1080 by
     * 2340 display gives 1080.
     */
    public static int getScreenMinSize(Context context) {

        DisplayMetrics p_displayMetrics = context.getResources().getDisplayMetrics();
        int screenMinSize = Math.min(p_displayMetrics.widthPixels, p_displayMetrics.heightPixels);

        return screenMinSize;
    }

    /**
     * Returns null if the package info or its signatures can't be read. Otherwise it returns one
     * Base64 SHA-256 string for each non-null certificate.
     */
    public static List<String> getSignatureDigests(final Context context) {
        String packageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();

        List<String> signatureDigests = null;

        try {

            // SigningInfo exists only from API 28; older releases expose only the signatures
            // array.
            if (28 <= Build.VERSION.SDK_INT) {

                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);

                if (packageInfo != null && packageInfo.signingInfo != null) {

                    // Several signers are read from the APK contents. A single signer is read from
                    // its certificate history, which can hold more than one entry after key
                    // rotation.
                    if (packageInfo.signingInfo.hasMultipleSigners()) {

                        signatureDigests = signatureDigests(packageInfo.signingInfo.getApkContentsSigners());
                    } else {

                        signatureDigests = signatureDigests(packageInfo.signingInfo.getSigningCertificateHistory());
                    }
                }
            } else {

                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                if (packageInfo != null) {

                    if (packageInfo.signatures != null) {

                        if (0 < packageInfo.signatures.length) {

                            // Digests are computed only when the first entry is present; later
                            // null entries are skipped inside signatureDigests.
                            if (packageInfo.signatures[0] != null) {

                                signatureDigests = signatureDigests(packageInfo.signatures);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return signatureDigests;
    }

    /**
     * Flags 0 asks for basic package info only; a package that isn't found leaves the result null.
     */
    public static String getVersionName(Context context) {

        if (debug) {
            Logger.logError(TAG, "context = " + context);
        }

        String versionName = null;

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            // versionName stays null
        }

        return versionName;
    }

    /**
     * Joins the dotted parts after dropping leading zero parts: "1.2.3" gives 123 and "0.10.2"
     * gives 102. It returns 0 for a null name, or when a part isn't an integer, such as
     * "1.2-beta".
     */
    public static int getVersionCode(Context context) {

        int versionCode = 0;

        String versionName = getVersionName(context);

        if (versionName == null) {

            return versionCode;
        }

        try {

            String[] versionNameSplit = versionName.split("\\.");

            boolean hasNonZeroInteger = false;

            String stringBuffer = "";

            // Concatenates the version parts, skipping leading zero parts
            for (String s : versionNameSplit) {

                if (s != null) {

                    int spn = Integer.parseInt(s);

                    if (0 < spn) {

                        hasNonZeroInteger = true;
                    }

                    // Once a non-zero part has been seen, later zero parts are kept, so "2.0.1"
                    // gives 201 rather than 21.
                    if (0 < spn || hasNonZeroInteger) {

                        stringBuffer += s;
                    }
                }
            }

            // For "0.0" the buffer stays empty, so parseInt throws; the exception is caught below
            // and the result is 0.
            versionCode = Integer.parseInt(stringBuffer);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * If starting the market: URI throws, for example because no app handles that scheme, the web
     * page opens instead. That second call has no try, so a failure there reaches the caller.
     */
    public static void openMarket(Context context, String packageName) {

        try {

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception anfe) {

            anfe.printStackTrace();

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package isn't installed or has no launcher
     * activity; that case and any exception both open the store page.
     */
    public static void launchApp(Context context, String packageName) {

        try {

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (intent != null) {

                context.startActivity(intent);
            } else {

                openMarket(context, packageName);
            }
        } catch (Exception e) {

            openMarket(context, packageName);
        }
    }

    /**
     * Places the call only if CALL_PHONE is already granted; otherwise nothing happens, because no
     * permission is requested here.
     */
    public static void callPhone(Context context, String phone) {

        try {

            if (ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * getDimension resolves the resource for the current configuration and returns pixels; the
     * device counts as a tablet only when that value exceeds 1.0. A failed lookup returns false.
     */
    public static boolean isTablet(Context context) {

        try {

            float f = context.getResources().getDimension(R.dimen.tablet_641);

            if (debug) {
                Logger.logDebugTagged(TAG, "float f = " + f);
            }

            return 1.0f < f;
        } catch (Exception ignore) {
        }

        return false;
    }

    /**
     * Always returns true; the context is only logged.
     */
    public static boolean isSupported(Context context) {

        if (debug) {
            Logger.logDebugTagged(TAG, "context = " + context);
        }

        return true;
    }

    public static void configureWebView(WebView webview, boolean debuggable) {
        // Intentionally does nothing
    }

    /**
     * Hashes the certificate's encoded bytes and returns the digest in Base64.DEFAULT form. The
     * array, colon and hex renderings appear only in debug logs. Returns null if the digest
     * algorithm is unavailable.
     */
    private static String signatureSha256(final Signature signature) {

        byte[] signatureBytes = signature.toByteArray();

        try {

            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");

            messageDigest.update(signatureBytes);

            byte[] digest = messageDigest.digest();

            if (debug) {
                Logger.logError(TAG, "digest = " + Arrays.toString(digest));
            }

            if (debug) {
                Logger.logError(TAG, "digest = " + toColonHex(digest));
            }

            String hexString = Hex.bytesToStringUppercase(digest);

            if (debug) {
                Logger.logError(TAG, "hexString = " + hexString);
            }

            return Base64.encodeToString(digest, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps the input order and skips null certificates, so the list can be shorter than the
     * array; an entry is null where hashing failed.
     */
    private static List<String> signatureDigests(Signature[] signatures) {

        List<String> signatureDigests = new ArrayList<>();

        for (Signature signature : signatures) {

            if (signature != null) {

                signatureDigests.add(signatureSha256(signature));
            }
        }

        return signatureDigests;
    }
}
