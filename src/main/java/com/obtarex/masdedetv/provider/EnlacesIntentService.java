/*
 * Starting from a video id, walks the following episodes of the same ficha and season one at a
 * time, pausing a second before each. Each Capitulo found becomes a Video through
 * MegaDedeProvider.toVideo, and one without a playable src gets its Enlace list, which is narrowed
 * to the original language. Links are tried in order, each lookup blocking on a latch, until one
 * yields a non-empty src. That video is saved, added to VideoPlaylist and announced by local
 * broadcast. The walk stops at the first missing episode number, when the service is destroyed, or
 * on any exception.
 */
package com.obtarex.masdedetv.provider;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Enlace;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Idioma;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.model.Video;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EnlacesIntentService extends IntentService {

    private static final String TAG = EnlacesIntentService.class.getSimpleName();

    /**
     * volatile because onDestroy runs on the main thread while onHandleIntent runs on the worker
     * thread; it is checked before each episode.
     */
    private volatile boolean destroyed = false;
    private Realm realm;
    private List<Enlace> enlaces;
    /**
     * A field rather than a local because the anonymous callbacks change it, and locals they
     * capture must be effectively final.
     */
    private int attempts = 0;

    public EnlacesIntentService() {
        super(TAG);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MegaDedeProvider linkResolver = MegaDedeProvider.getInstance(this.getApplicationContext());
        VideoPlaylist playlist = VideoPlaylist.getInstance();
        // A missing "id" extra reads as 0.
        Integer videoId = intent.getExtras().getInt("id");
        realm = Realm.getDefaultInstance();
        try {
            Video originVideo = realm.where(Video.class).equalTo("id", videoId).findFirst();
            // Unmanaged copies can be modified and passed around without an open transaction.
            Video videoToProcess = realm.copyFromRealm(originVideo);
            if (videoToProcess != null) {
                Ficha fichaActual = realm.where(Ficha.class).equalTo("id", videoToProcess.getIdFicha()).findFirst();
                Ficha fichaUnmanaged = realm.copyFromRealm(fichaActual);
                // Unboxing throws NullPointerException when the episode number is null, which ends
                // the run through the outer catch.
                int numeroCapActual = videoToProcess.getNumeroCapitulo();
                Idioma originIdioma = videoToProcess.getIdioma();
                while (true) {
                    if (!destroyed) {
                        // An interrupt during the sleep throws InterruptedException, which the
                        // outer catch turns into the end of the run.
                        Thread.sleep(1000);
                        numeroCapActual = numeroCapActual + 1;
                        // Next episode means the same fichaId and tempId with numero one higher.
                        // Example: starting at episode 4 of season 2, it looks for 5, then 6, and
                        // stops at the first number not found.
                        Capitulo nextCap = realm.where(Capitulo.class)
                                .equalTo("fichaId", videoToProcess.getIdFicha())
                                .equalTo("numero", numeroCapActual)
                                .equalTo("tempId", videoToProcess.getTemporada())
                                .findFirst();
                        Capitulo unmanagedCapitulo = nextCap != null ? realm.copyFromRealm(nextCap) : null;
                        if (unmanagedCapitulo != null) {
                            videoToProcess = linkResolver.toVideo(unmanagedCapitulo, fichaUnmanaged, unmanagedCapitulo.getEnlace(), originIdioma);
                            // Videos that already have a src are neither re-resolved nor
                            // broadcast, but the walk still moves on to the next episode.
                            if (videoToProcess != null && (videoToProcess.getLinkVideo() == null || videoToProcess.getLinkVideo().getSrc() == null || videoToProcess.getLinkVideo().getSrc().isEmpty())) {
                                linkResolver.setRealm(realm);
                                // Emptied first, so a failed fetch leaves no earlier episode's list
                                enlaces = new ArrayList<>();
                                // enlaces is read right after this call, so only a result
                                // delivered before getEnlaces returns is used; otherwise the list
                                // stays empty.
                                linkResolver.getEnlaces(videoToProcess.getEnlaceAporte(), fichaUnmanaged.getId(), videoToProcess.getId(), false, new ResultListener<List<Enlace>>() {
                                    @Override
                                    public void onSuccess(List<Enlace> result) {
                                        enlaces = result;
                                    }

                                    @Override
                                    public void onError(CustomException error) {
                                    }
                                });
                                if (originIdioma != null) {
                                    List<Enlace> filteredList = filterByIdioma(enlaces, originIdioma);
                                    // The filter is applied only when it keeps something. Example:
                                    // 5 links with none in the original language leaves all 5 to
                                    // try.
                                    if (filteredList != null && !filteredList.isEmpty()) {
                                        enlaces = filteredList;
                                    }
                                }
                                // Reset per episode so each list is tried from its first link.
                                attempts = 0;
                                LinkVideo linkVideo = null;
                                // The body runs at least once. With an empty list, get(0) throws,
                                // the catch makes attempts 1, and 1 < 0 ends the loop without a
                                // link.
                                do {
                                    final LinkVideo[] outerBox = {null};
                                    try{
                                        // These hosts are skipped
                                        if (enlaces.get(attempts).getHost().name().toLowerCase().equals("gamovideo") ||
                                                enlaces.get(attempts).getHost().name().toLowerCase().equals("powvideo") ||
                                                enlaces.get(attempts).getHost().name().toLowerCase().equals("streamplay")) {
                                            attempts++;
                                        } else {
                                            // Blocks until either callback fires, so links are
                                            // tried one after another.
                                            CountDownLatch latch = new CountDownLatch(1);
                                            linkResolver.getVideoUrl(enlaces.get(attempts).getId(), enlaces.get(attempts).getEnlaceAporte(), enlaces.get(attempts).getHost().name(), new ResultListener<LinkVideo>() {
                                                @Override
                                                public void onSuccess(LinkVideo result) {
                                                    outerBox[0] = result;
                                                    // A link with no src is a failed one too
                                                    if (result == null || result.getSrc() == null || result.getSrc().isEmpty()) {
                                                        // Incrementing here moves the next pass on to the
                                                        // following link; a good result leaves attempts
                                                        // alone and the check below breaks out.
                                                        attempts++;
                                                    }
                                                    latch.countDown();
                                                }

                                                @Override
                                                public void onError(CustomException error) {
                                                    attempts++;
                                                    error.printStackTrace();
                                                    latch.countDown();
                                                }
                                            });
                                            try {
                                                latch.await();
                                            } catch (InterruptedException ie) {
                                                ie.printStackTrace();
                                            }
                                            // On the skipped-host path linkVideo keeps its
                                            // previous value, which can only be one without a src,
                                            // since a good one breaks out.
                                            linkVideo = outerBox[0];
                                        }
                                        if (linkVideo != null && linkVideo.getSrc() != null && !linkVideo.getSrc().isEmpty()) {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        attempts++;
                                    }
                                } while (attempts < enlaces.size());
                                // Reached with a src only if some link succeeded; otherwise the
                                // episode is left as it was.
                                if (linkVideo != null && linkVideo.getSrc() != null && !linkVideo.getSrc().isEmpty()) {
                                    videoToProcess.setLinkVideo(linkVideo);
                                    videoToProcess.setUrlOriginal(linkVideo.getUrlOriginal());
                                    realm.beginTransaction();
                                    // Keyed by id, so this replaces the stored row for the
                                    // episode.
                                    realm.insertOrUpdate(videoToProcess);
                                    realm.commitTransaction();
                                    playlist.addVideo(videoToProcess);
                                    Intent mIntent = new Intent();
                                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Receivers must register for this action and read the video
                                    // from the "id" extra.
                                    mIntent.setAction("com.obtarex.fentalin.BROADCAST");
                                    mIntent.putExtra("id", videoToProcess.getId());
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
                                }
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the walk for this intent.
            e.printStackTrace();
        }
        // Realm instances belong to the thread that opened them, so this one is closed on the same
        // worker thread.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * Matches by enum identity and returns a new list, possibly empty, leaving the input list
     * unchanged.
     */
    private static List<Enlace> filterByIdioma(List<Enlace> enlaces, Idioma idioma) {
        List<Enlace> filteredEnlaces = new ArrayList<>();
        for (int i = 0; i < enlaces.size();  i++) {
            if (enlaces.get(i).getIdiomaAudio() == idioma) {
                filteredEnlaces.add(enlaces.get(i));
            }
        }
        return filteredEnlaces;
    }

}
