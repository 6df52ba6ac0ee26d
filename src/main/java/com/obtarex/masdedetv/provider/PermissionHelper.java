package com.obtarex.masdedetv.provider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private int requestCode;
    private PermissionCallback callback;

    /**
     * Solicita los permisos que todavía no fueron concedidos al usuario
     *
     * @param activity        Activity desde la que se solicitan los permisos
     * @param permissions     Los permisos a solicitar
     * @param requestCode     Codigo que se envía al solicitar permisos de forma nativa
     * @param callbackRequest Callback que se llama cuando el usuario responde a la petición de permisos
     */
    public void requestPermissions(Activity activity, String[] permissions,
                                   int requestCode, PermissionCallback callbackRequest) {

        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callbackRequest;

        // En versiones anteriores a Marshmallow los permisos se dan al instalar por lo que no hace falta pedirlos
        if (!isRuntimePermissionNeeded()) {

            callback.onSuccess();
        } else {
            //*** Sacar los permisos denegados y solicitarlos de nuevo ***
            requestMissingPermissions(permissions, requestCode);
        }
    }

    /**
     * Comprueba si el modelo de ejecucion de permisos nativos existe en esta version
     * del sistema operativo para solicitar los permisos
     *
     * @return Si el modelo de permisos existe
     */
    private boolean isRuntimePermissionNeeded() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Solicitar los permisos pasados por parametro si no se han conseguido
     *
     * @param permissions A request
     * @param requestCode Request code
     */
    private void requestMissingPermissions(String[] permissions, int requestCode) {

        String[] missingPermissions = getDeniedPermissions(permissions);

        //*** Si no faltan permisos se ejecuta la ejecucion exitosa ***
        if (missingPermissions.length == 0) {

            callback.onSuccess();
            return;
        }

        //*** Solicitar los permisos al usuario ***
        ActivityCompat.requestPermissions(activity, missingPermissions, requestCode);
    }

    /**
     * Función que comprueba si un permiso ha sido concedido.
     *
     * @param permission Permiso a comprobar
     * @return Si fue concedido o no
     */
    private boolean isPermissionGranted(String permission) {

        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Retorna un array con los permisos que fueron denegados.
     *
     * @param permissions to request
     * @return Array with denied permissions.
     */
    private String[] getDeniedPermissions(String[] permissions) {

        List<String> deniedPermissionsList = new ArrayList<>();

        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                deniedPermissionsList.add(permission);
            }
        }

        return deniedPermissionsList.toArray(new String[0]);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode != this.requestCode) return;

        boolean allPermissionsRequestedAccepted = true;

        //*** Comprueba si todos los permisos solicitados han sido aceptados ***
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {

                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    allPermissionsRequestedAccepted = false;
                    break;
                }
            }

            if (allPermissionsRequestedAccepted) callback.onSuccess();
            else callback.onDenied();

        } else {

            callback.onDenied();
        }
    }

    public void openAppSettings() {
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), null);
        i.setData(uri);
        activity.startActivity(i);
    }

    public interface PermissionCallback {
        void onSuccess();

        void onDenied();
    }
}
