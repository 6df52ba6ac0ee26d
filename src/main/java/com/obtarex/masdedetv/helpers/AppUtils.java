package com.obtarex.masdedetv.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.prefs.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Utilidades de la app
 */
public class AppUtils {

    /**
     * GSON con fechas en formato timestamp
     *
     * @return GSON con fechas en formato timestamp
     */
    public static Gson createGson() {
        // Dates are written as epoch milliseconds, e.g. new Date(1500) becomes 1500.
        JsonSerializer<Date> ser = new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext
                    context) {
                return src == null ? null : new JsonPrimitive(src.getTime());
            }
        };

        JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext
                    context) throws JsonParseException {
                // The JSON value must be a number of milliseconds; 0 gives the epoch.
                return json == null ? null : new Date(json.getAsLong());
            }
        };

        return new GsonBuilder()
                .registerTypeAdapter(Date.class, ser)
                .registerTypeAdapter(Date.class, deser).create();
    }

    /**
     * Muestra un toast largo
     *
     * @param context Contexto para mostrar el toast
     * @param resid   Resource id del texto del toast
     */
    public static void showToastRes(Context context, int resid) {
        Toast.makeText(context, context.getString(resid), Toast.LENGTH_LONG).show();
    }

    /**
     * Muestra un diálogo con OK
     *
     * @param context Contexto para mostrar el diálogo
     * @param message Mensaje
     */
    public static void showErrorMessage(Context context, String message) {
        showErrorDialog(context, message, null);
    }

    /**
     * Muestra un toast largo
     *
     * @param context Contexto
     * @param message Mensaje
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resetea las cookies
     *
     * @param context Contexto
     */
    public static void clearCookies(Context context) {
        // Stores an empty set under the key rather than removing it.
        saveCookies(context, new HashSet<String>());
    }

    /**
     * Muestra un diálogo con OK
     *
     * @param context Contexto para mostrar el diálogo
     * @param message Mensaje a mostrar
     */
    public static void showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Devuelve la version name de la app
     *
     * @param context Contexto
     * @return Version name de la app
     */
    public static String getVersionName(Context context) {
        // Returns "" if the package info cannot be read.
        String version = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Devuelve versionCode de la app
     *
     * @param context Contexto
     * @return versionCode de la app
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the package info cannot be read.
        int version = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Indica si la buid es de release
     *
     * @param context Contexto
     * @return TRUE si es build de release
     */
    public static boolean isReleaseBuild(Context context) {
        // Reading the app's own package info should not fail; if it does, this throws
        // IllegalStateException instead of guessing the build type.
        boolean debuggable = false;
        try {
            PackageInfo info = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            int flags = info.applicationInfo.flags;
            debuggable = (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return !debuggable;
    }

    /**
     * Guarda las cookies en preferencias
     *
     * @param cookies Set con las cookies
     */
    public static void saveCookies(Context context, Set<String> cookies) {
        // Store name "ConfigApp" and key "Cookie" must match loadCookies.
        PreferenceStore.getInstance(context, "ConfigApp").put("Cookie",
                cookies);
    }

    /**
     * Carga las cookies
     *
     * @param context Contexto
     * @return cookies
     */
    public static Set<String> loadCookies(Context context) {
        Set<String> cookies;
        Set<String> cookiesDefault = new HashSet<>();
        try {
            // The cast is unchecked. An empty set is returned only when a NullPointerException is
            // thrown here.
            cookies = (Set<String>) PreferenceStore.getInstance(context, "ConfigApp").get("Cookie");
        } catch (NullPointerException e) {
            cookies = cookiesDefault;
        }
        return cookies;
    }

    /**
     * Parsea un PublicKey a partir de su texto
     *
     * @param key Clave a parsear
     * @return
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    private static PublicKey parsePublicKey(String key) throws InvalidKeySpecException, NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // Strips the PEM armour and newlines before Base64 decoding. The markers are matched only
        // with "\n" line endings.
        key = key.replace("-----BEGIN PUBLIC KEY-----\n", "")
                .replace("\n-----END PUBLIC KEY-----\n", "")
                .replaceAll("\n", "");
        byte[] data = Base64.decode(key.getBytes("UTF-8"), Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
        KeyFactory fact = KeyFactory.getInstance("RSA");
        return fact.generatePublic(spec);
    }

    /**
     * Muestra un diálogo con OK
     *
     * @param context  Contexto para mostrar el diálogo
     * @param message  Mensaje a mostrar
     * @param listener Listener que recibe el evento al cerrarse
     */
    public static void showErrorDialog(Context context, String message, final DialogInterface.OnClickListener listener) {
        // With no context there is nothing to show, so the call is a silent no-op.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is cancelled before the listener runs, so the listener sees a
                        // closed dialog.
                        dialog.cancel();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Extrae informacion
     *
     * @param pattern   Patrón con el rango a seleccionar
     * @param textFrame Texto procesado
     * @return Texto con el resultado
     */
    public static String extractGroup(String pattern, String textFrame) {
        // The pattern must have at least one capturing group, or group(1) throws.
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(textFrame);

        String response = "";
        // Keeps the last match, e.g. "id=(\\d+)" on "id=1 id=2" gives "2". Returns "" when nothing
        // matches.
        while (matcher.find()) {
            response = matcher.group(1);
        }
        return response;
    }

    /**
     * Manda el error al hilo principal
     *
     * @param customException Error
     */
    public static void postErrorToMain(CustomException customException) {
        // The message uses what = 1 and is dropped when no handler is registered.
        Handler handler = MainActivity.messageHandler;
        if (handler != null) {
            handler.obtainMessage(1,
                    customException).sendToTarget();
        }
    }

    /**
     * Convierte dp a px
     *
     * @param context Contexto
     * @param valueDp Valor a convertir
     * @return Valor convertido
     */
    public static int dpToPx(Context context, int valueDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounded to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5, which becomes 5.
        return Math.round(valueDp * metrics.density);
    }

    /**
     * Decripta con el RSA
     *
     * @param plainText Texto encriptado
     * @return Texto desencriptado
     */
    public static String decryptRsa(String plainText) {
        // A null input gives "", the same result as any decryption failure, so callers cannot tell
        // the two apart.
        if (plainText == null) {
            return "";
        }
        String desencriptado = "";
        try {
            final Cipher endecrypter = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            endecrypter.init(Cipher.DECRYPT_MODE, parsePublicKey("-----BEGIN PUBLIC KEY-----\nMIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAvOYM/Xc1pCS5XFKRvE4h\ntm++gV90AghQ6mfpamxBdbM0hL38QWDccaH2gq+rvJTW8Hr20xfIv3tuoO6WxKun\nC3BEcNAxBsZm3Ih4M276CNIE2D98MP44Uns+dGiLyG9cJ0RvGZH3v2iOYv8JGYy5\nd7dmZEVh+y7BpveivjmFDr3reZZN+CbmSwMPDaeR9v4jWeNlScMDVLiY0WdhH0yX\n9Zlzn6rGJx+b4dAesgvos5FUhyB5Zp4TR98cctJahXyf1t3eh4Pbw9UOI6+n43O+\nS37TK5w6qNvDS00vjwqGg4h3S/FjaBF6MjnUgDdYA8zp34Dlo4DtoWNXsAgjQDKx\nCG5/G/Rr98xpxs5+CTW2wXGiv9jBCCFYQGiLErc5jv2jRDvYLemck0v8/hceYXHq\nyIS+YTWpHQ2dRfii75NufOziTAtlTQusRwIde839s7JQpvDifAnmnEKjUhz3WnsH\nn05xNLvQKF9fNnLu1fO2DstEt45dfulFtOJtOggRhLt0ep2e+ClSAihdqLKlugJD\nWKv3gxTc8aCoYnnw5V3b3QMMMrFwKdFC+17FarAu+j3IYRX55vL7v3IG2ewEEOr8\nk1VNzYfBXu+OoRJDCo46l244Lzc4VjzTHllJgEuw3TplOX7D2UvX8Jgm5MvkhuYr\n3FsNPqkh6aGSMgjVpuCFjrECAwEAAQ==\n-----END PUBLIC KEY-----\n"));
            // The input must be Base64 text. The decrypted bytes are read as UTF-8 and trimmed.
            byte[] bytes = Base64.decode(plainText.getBytes("UTF-8"), Base64.DEFAULT);
            desencriptado = new String(endecrypter.doFinal(bytes), "UTF-8");
            desencriptado = desencriptado.trim();
        } catch (NullPointerException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | UnsupportedEncodingException | InvalidKeySpecException ex) {
            ex.printStackTrace();
        }
        return desencriptado;
    }

    /**
     * Desencripta los elementos del set y los compara con el texto dado
     *
     * @param blockedDomains
     * @param domain
     * @return
     */
    public static boolean containsDecrypted(Set<String> blockedDomains, String domain) {
        boolean containsEncrypted = false;
        // Returns false for a null or empty domain or set. Each entry is decrypted on every call.
        if (domain != null && !domain.isEmpty() && blockedDomains != null && !blockedDomains.isEmpty()) {
            for (String blockedDomain : blockedDomains) {
                // The comparison ignores case and surrounding whitespace.
                containsEncrypted = decryptRsa(blockedDomain).trim().equalsIgnoreCase(domain.trim());
                if (containsEncrypted) {
                    break;
                }
            }
        }
        return containsEncrypted;
    }

    /**
     * Cancela las tareas que no hayan terminado
     *
     * @param tasks
     */
    public static void cancelTasks(AsyncTask... tasks) {
        for (int i = 0; i < tasks.length; i++) {
            AsyncTask t = tasks[i];
            // Null and finished tasks are skipped. Running tasks are cancelled with interruption
            // allowed.
            if (t != null && t.getStatus() != AsyncTask.Status.FINISHED) {
                t.cancel(true);
            }
        }
    }

    /**
     * Indica si se tiene o no un permiso
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        final PackageManager packageManager = context.getPackageManager();
        // Checks the permission against this app's own package.
        return packageManager.checkPermission(permission, context.getPackageName())
                == packageManager.PERMISSION_GRANTED;
    }
}
