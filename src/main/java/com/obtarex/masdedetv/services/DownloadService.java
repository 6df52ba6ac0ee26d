package com.obtarex.masdedetv.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obtarex.masdedetv.prefs.PreferenceStore;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.DownloadApk;
import com.obtarex.masdedetv.provider.net.LocalHosts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownloadService extends IntentService {

    private int totalSize;

    public DownloadService() {
        super("Download Service");
    }

    private void downloadFile(String downloadUrl, String name) {

        try {

            System.out.println("Downloading");
            URL url = new URL(LocalHosts.map(downloadUrl));

            URLConnection connection = url.openConnection();
            connection.connect();
            // Tamaño completo del APK
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), name);
            OutputStream output = new FileOutputStream(file);

            byte data[] = new byte[1024];

            long total = 0;
            int count;
            totalSize = (int) (fileLength / (Math.pow(1024, 2)));

            long start = System.currentTimeMillis();
            int timeCount = 1;
            while ((count = input.read(data)) != -1) {

                total += count;
                output.write(data, 0, count);

                //Actualizar el progreso
                DownloadApk pushApk = new DownloadApk();
                pushApk.setTotalFileSize(totalSize);
                pushApk.setNameApk(name);

                double current = Math.round(total / (Math.pow(1024, 2)));
                long currentTime;
                currentTime = System.currentTimeMillis() - start;

                int progreso = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;

                if (currentTime > 1000 * timeCount) {

                    pushApk.setCurrentFileSize((int) current);
                    pushApk.setProgress(progreso);

                    publishProgress(pushApk);

                    timeCount++;
                }
            }

            //Cerrar streams
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            // onHandleIntent reports the failure; the download did not complete
            throw new IllegalStateException(e);
        }

        //Actualizamos a 100%
        publishComplete(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("path");
        String nameApk = intent.getStringExtra("nameApk");

        try {
            Document doc = Jsoup.connect(LocalHosts.map(url)).get();

            //Obtener la URL del APK con la expresión regular de la configuración
            String regEx = (String) PreferenceStore.getInstance(getApplicationContext(), "ConfigApp").get("updateRegEx");
            String file = AppUtils.extractGroup(regEx, doc.toString());

            downloadFile(file, nameApk);

        } catch (Exception ignored) {
            publishFailure(nameApk);
        }
    }

    /**
     * Emite un broadcast desde el servicio con un bundle que contiene dicha progression.
     *
     * @param pushApk Contiene el nombre del APK  y la descarga actual
     */
    private void publishProgress(DownloadApk pushApk) {

        Intent intent = new Intent("DOWNLOAD_PROGRESS");
        intent.putExtra("download", pushApk);

        LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
    }

    /**
     * Emite un broadcast desde el servicio con un bundle que contendrá la descarga terminada.
     *
     * @param nameApk nombre del APK
     */
    private void publishComplete(String nameApk) {

        DownloadApk pushApk = new DownloadApk();
        pushApk.setNameApk(nameApk);

        // Con esto indicamos que ha terminado
        pushApk.setProgress(100);

        publishProgress(pushApk);
    }

    /**
     * Emite un broadcast desde el servicio con un bundle que indica que la descarga ha fallado.
     *
     * @param nameApk nombre del APK
     */
    private void publishFailure(String nameApk) {

        DownloadApk pushApk = new DownloadApk();
        pushApk.setNameApk(nameApk);

        // Con esto indicamos que ha fallado
        pushApk.setProgress(-1);

        publishProgress(pushApk);
    }
}
