/*
 * Looks up a playable link for the playlist's current video and, when one is found, puts it on the
 * playlist entry and rebuilds the player. onPreExecute shows an optional progress dialog and
 * copies the show and chapter rows out of Realm. doInBackground asks the repository for the
 * chapter's links with a LinksCallback, which tries them one at a time through LinkVideoCallback
 * until one gives a source. Those callbacks share this task's fields: links, attempt, error, and
 * video, which receives the found link. onPostExecute reads that state and either steps the
 * playlist back or starts playback.
 */
package com.obtarex.masdedetv.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Enlace;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Idioma;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.model.Video;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.obtarex.masdedetv.provider.VideoPlaylist;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

class LinkSearchTask extends AsyncTask<Object, String, LinkVideo> {
    final PlaybackFragment fragment;
    final Context context;
    /**
     * When true, no progress dialog is made and errors are not shown, though the not-found toast
     * still is.
     */
    final boolean silent;
    List<Enlace> links;
    Idioma language;
    MegaDedeProvider repository;
    /**
     * Null when silent or without a context; each use checks that same condition first.
     */
    ProgressDialog progressDialog;
    CustomException error = null;
    /**
     * Index of the link being tried; volatile so a write made from another thread is seen by the
     * spinning loop in LinksCallback.
     */
    volatile int attempt = 0;
    private Ficha show;
    Video video;
    private Capitulo chapter;

    LinkSearchTask(PlaybackFragment fragment, Context ctx, boolean silent) {
        this.fragment = fragment;
        this.context = ctx;
        this.silent = silent;
        // Captured at construction, so later moves of the playlist don't change which video is
        // searched.
        this.video = fragment.playlist.getCurrentVideo();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.context != null && !this.silent) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Buscando el siguiente vídeo");
            progressDialog.setTitle(this.context.getResources().getString(R.string.dialog_espere));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back key and outside touches can't cancel it; only the Cancelar button does, which
            // reaches CancelListener and cancels this task.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new CancelButtonListener(this));
            progressDialog.setOnCancelListener(new CancelListener(this));
            progressDialog.show();
        }
        repository = MegaDedeProvider.getInstance(this.context);
        Realm realm = Realm.getDefaultInstance();
        // Rows are copied out of Realm so they stay usable after the instance is closed below and
        // from the background thread.
        this.show = realm.copyFromRealm(realm.where(Ficha.class).equalTo("id", this.video.getIdFicha()).findFirst());
        int chapterNumber = this.video.getNumeroCapitulo();
        this.language = this.video.getIdioma();
        // The chapter is matched by show id, chapter number and season; with no match it stays
        // null, doInBackground searches nothing, and onPostExecute reports the video as not found.
        Capitulo capitulo = realm.where(Capitulo.class).equalTo("fichaId", this.video.getIdFicha()).equalTo("numero", chapterNumber).equalTo("tempId", this.video.getTemporada()).findFirst();
        if (capitulo != null) {
            this.chapter = realm.copyFromRealm(capitulo);
        } else {
            this.chapter = null;
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    protected LinkVideo doInBackground(Object[] objects) {
        Realm realm = Realm.getDefaultInstance();
        // The repository gets a Realm opened on this thread, closed once getEnlaces returns.
        this.repository.setRealm(realm);
        if (this.chapter != null) {
            if (this.video != null) {
                // Searches only when the video has no usable source yet.
                if (this.video.getLinkVideo() == null || this.video.getLinkVideo().getSrc() == null || this.video.getLinkVideo().getSrc().isEmpty()) {
                    this.repository.getEnlaces(this.chapter.getEnlace(), this.show.getId(), this.chapter.getId(), false, new LinksCallback(this));
                }
            }
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        // Always null; a found link is written onto video by the callbacks, and onPostExecute
        // judges success from that.
        return null;
    }

    @Override
    protected void onPostExecute(LinkVideo linkVideo) {
        super.onPostExecute(linkVideo);
        // Takes the shared playlist singleton again before reading or changing it.
        this.fragment.playlist = VideoPlaylist.getInstance();
        if (this.error != null) {
            if (this.context != null && !this.silent) {
                AppUtils.showErrorMessage(this.context, this.error.getMessage());
            }
            // On a recorded error the playlist steps back one entry with previous().
            this.fragment.playlist.previous();
        } else if (this.video == null || this.video.getLinkVideo() == null || this.video.getLinkVideo().getSrc() == null || this.video.getLinkVideo().getSrc().isEmpty()) {
            if (this.context != null) {
                AppUtils.showToast(this.context, "No se ha encontrado el vídeo en la url: " + this.video.getUrlOriginal());
            }
            this.fragment.playlist.previous();
        } else {
            int i;
            // Linear search by id; when nothing matches, i ends equal to size and is turned into
            // -1 below.
            for (i = 0; i < this.fragment.playlist.size(); i++) {
                if (this.fragment.playlist.getVideo(i).getId().equals(this.video.getId())) {
                    break;
                }
            }
            if (i >= this.fragment.playlist.size()) {
                i = -1;
            }
            if (i > -1) {
                this.fragment.playlist.getVideo(i).setLinkVideo(this.video.getLinkVideo());
                this.fragment.playlist.getVideo(i).setUrlOriginal(this.video.getUrlOriginal());
            } else {
                // A video missing from the playlist is inserted at its chapter number minus one,
                // e.g. chapter 3 at index 2.
                this.fragment.playlist.insertVideo(this.video.getNumeroCapitulo() - 1, this.video);
            }
            this.fragment.setupPlayer();
        }
        // Same condition as onPreExecute, so the dialog exists whenever it is dismissed here.
        if (this.context != null && !this.silent) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (this.context != null && !this.silent) {
            // Only the first message is shown.
            this.progressDialog.setMessage(values[0]);
        }
    }

    // Lets the link callbacks publish progress messages
    void updateProgress(String... values) {
        publishProgress(values);
    }

    /**
     * Returns a new list of the links whose audio language is the same instance (==) as language;
     * null or empty input gives an empty list.
     */
    final List<Enlace> filterByLanguage(List<Enlace> links, Idioma language) {
        List<Enlace> filtered = new ArrayList();
        if (links != null && !links.isEmpty()) {
            for (int i = 0; i < links.size(); i++) {
                if (links.get(i).getIdiomaAudio() == language) {
                    filtered.add(links.get(i));
                }
            }
        }
        return filtered;
    }
}
