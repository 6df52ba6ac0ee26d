/*
 * Stand-in for PiracyChecker: the app signature helper, so the app runs on the JVM.
 */
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Reads the signature of the running app.
 */
public class PiracyCheckerUtils {

    private PiracyCheckerUtils() {
    }

    /**
     * The SHA-1 digest of the app's signing certificate, in Base64 with surrounding whitespace
     * trimmed. With several certificates the last one counts. Returns "" when the package shows no
     * signatures, as it may under a test runner, or when they can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getAPKSignature(Context context) {
        String signature = "";
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature sig : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(sig.toByteArray());
                    signature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                }
            }
        } catch (Exception e) {
            return "";
        }
        return signature.trim();
    }
}
