/*
 * Plays the current entry of the shared VideoPlaylist in a Leanback video fragment through
 * ExoPlayer glue. On API levels above M onStart, and otherwise onResume, fills the playlist from
 * Realm by the intent's id, adds the rest of the season for series and builds the player with
 * setupPlayer; onPause and onStop save or clear the resume position and release the player. Next
 * and previous first request an ad, then move the playlist and call findLink, which uses a stored
 * link or runs LinkSearchTask, and that task calls setupPlayer back once a link is found. Two
 * guarded AsyncTasks send episode-seen marks and ratings through MegaDedeProvider.
 */
package com.obtarex.masdedetv.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.VideoFragment;
import androidx.leanback.app.VideoFragmentGlueHost;

import com.annimon.stream.Stream;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.player.PlaybackControlsGlue;
import com.obtarex.masdedetv.player.VideoPlaybackGlue;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.model.Temporada;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.model.UltimaPosicion;
import com.obtarex.masdedetv.model.Video;
import com.obtarex.masdedetv.provider.AdManager;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.obtarex.masdedetv.provider.VideoPlaylist;
import com.obtarex.masdedetv.provider.net.UserAgent;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackFragment extends VideoFragment {
    static final String TAG = PlaybackFragment.class.getSimpleName();
    /**
     * Id from the launching intent, read in onCreate and used to load the first video when the
     * playlist is empty; static, so shared by every instance.
     */
    private static Integer videoId;
    /**
     * Set to null by playNext and playPrevious until findLink or LinkSearchTask builds a new one
     * through setupPlayer.
     */
    private VideoPlaybackGlue player;
    final VideoFragmentGlueHost playbackHost = new VideoFragmentGlueHost(this);
    private PlaybackControlsGlue playbackGlue;
    /**
     * Position in milliseconds that findLink received, applied later by seekToSavedPosition.
     */
    private long savedPosition;
    /**
     * updateTask and markTask each allow one running task at a time; linkTask is replaced on every
     * findLink call.
     */
    private AsyncTask updateTask;
    private AsyncTask markTask;
    private AsyncTask linkTask;

    private GlueListener glueListener;
    /**
     * Package-visible so LinkSearchTask can read and reassign it.
     */
    VideoPlaylist playlist;

    public void fastForward() {
        playbackGlue.fastForward();
    }

    public PlaybackControlsGlue getPlaybackGlue() {
        return playbackGlue;
    }

    public void rewind() {
        playbackGlue.rewind();
    }

    /**
     * A saved position of 0 means no stored position, so playback starts from the beginning.
     */
    public void seekToSavedPosition() {
        if (savedPosition > 0) {
            playbackGlue.seekTo(savedPosition);
        }
    }

    /**
     * Does nothing on the last entry, e.g. with 5 entries at index 4; both ad outcomes then
     * continue the same way.
     */
    public void playNext() {
        if (playlist.getIndex() < playlist.size() - 1) {
            AdManager.getInstance(getActivity()).requestAd(new ResultListener() {
                @Override
                public void onSuccess(Object model) {
                    playbackGlue.pause();
                    playlist.next();
                    player = null;
                    // Resumes the new entry at its stored position, or 0 when it has none, with
                    // autoPlay on and the progress dialog shown.
                    findLink(getSavedPosition(playlist.getCurrentVideo().getId()), true, false, getActivity());
                }

                @Override
                public void onError(CustomException error) {
                    playbackGlue.pause();
                    playlist.next();
                    player = null;
                    findLink(getSavedPosition(playlist.getCurrentVideo().getId()), true, false, getActivity());
                }
            });
        }
    }

    /**
     * Does nothing on the first entry; otherwise mirrors playNext but moves back.
     */
    public void playPrevious() {
        if (playlist.getIndex() > 0) {
            AdManager.getInstance(getActivity()).requestAd(new ResultListener() {
                @Override
                public void onSuccess(Object model) {
                    playbackGlue.pause();
                    playlist.previous();
                    player = null;
                    findLink(getSavedPosition(playlist.getCurrentVideo().getId()), true, false, getActivity());
                }

                @Override
                public void onError(CustomException error) {
                    playbackGlue.pause();
                    playlist.previous();
                    player = null;
                    findLink(getSavedPosition(playlist.getCurrentVideo().getId()), true, false, getActivity());
                }
            });
        }
    }

    /**
     * Ignores focus changes; it also serves as the key that releasePlayer passes to
     * abandonAudioFocus.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 when the extra is absent.
        videoId = getActivity().getIntent().getExtras().getInt("id");

        playlist = VideoPlaylist.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onPause() {
        super.onPause();

        // Position is only handled while playing; a paused player leaves the stored position
        // unchanged.
        if (playbackGlue != null && playbackGlue.isPlaying()) {
            playbackGlue.pause();
            long playBackPos = player.getPlayer().getCurrentPosition();
            long dura = player.getPlayer().getDuration();
            // Saves unless within 5 s of the end: with duration 60000, position 50000 gives 55000
            // < 60000 and is saved, while 56000 gives 61000 >= 60000 and clears the entry as
            // watched; position 0 is not saved.
            if (playBackPos + 5000 < dura && playBackPos > 0) {
                savePosition(playBackPos, dura);
            } else if (playBackPos + 5000 >= dura && dura > 0) {
                clearPosition(playlist.getCurrentVideo().getId());
            }
        }

        // On API M and below the player is released on pause, pairing with setup in onResume;
        // above M this happens in onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Gives up the audio focus setupPlayer asked for; releases nothing while playNext or
     * playPrevious has cleared player and no link has been found yet.
     */
    private void releasePlayer() {
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        if (player == null) {
            return;
        }
        player.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API M and below setup runs on every resume; above M onStart has already built the
        // player, so this runs only when none exists.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            if (playlist == null) {
                playlist = VideoPlaylist.getInstance();
            }
            // An empty playlist means a fresh start: the video is loaded from Realm by videoId and
            // copied out before the instance is closed.
            if (playlist.size() == 0) {
                Realm realm = Realm.getDefaultInstance();
                Video video = realm.copyFromRealm(realm.where(Video.class).
                    equalTo("id", videoId).findFirst());

                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }

                playlist.addVideo(video);
            }

            // For a series the rest of the current season is added around the current entry.
            if (playlist.getCurrentVideo().getTipoFicha() == TipoFicha.SERIE) {
                addChapters(playlist.getCurrentVideo().getIdFicha(),playlist.getCurrentVideo());
            }

            setupPlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API M setup happens here, mirroring onResume's path for older versions.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (playlist == null) {
                playlist = VideoPlaylist.getInstance();
            }
            if (playlist.size() == 0) {
                Realm realm = Realm.getDefaultInstance();
                Video video = realm.copyFromRealm(realm.where(Video.class).
                    equalTo("id", videoId).findFirst());

                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }

                playlist.addVideo(video);
            }

            if (playlist.getCurrentVideo().getTipoFicha() == TipoFicha.SERIE) {
                addChapters(playlist.getCurrentVideo().getIdFicha(),playlist.getCurrentVideo());
            }

            setupPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Above API M the player is released here instead of in onPause.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }

        // Background update and rating tasks still running are cancelled with interruption.
        if ((updateTask != null) && (updateTask.getStatus() != AsyncTask.Status.FINISHED)) {
            updateTask.cancel(true);
        }

        if ((markTask != null) && (markTask.getStatus() != AsyncTask.Status.FINISHED)) {
            markTask.cancel(true);
        }
    }

    /**
     * Always creates a fresh VideoPlaybackGlue and controls glue, so each call replaces the
     * previous player; findLink and LinkSearchTask call it after a link becomes available.
     */
    final void setupPlayer() {
        // Initialize our media player
        player = new VideoPlaybackGlue(getActivity(), this);
        player.setScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        glueListener = new GlueListener();
        playbackGlue = new PlaybackControlsGlue<>(getActivity(), player, glueListener);
        // Binds the controls to this fragment's video surface.
        playbackGlue.setHost(playbackHost);
        AudioManager audiomanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Asks for full audio focus on the music stream each time a player is built; releasePlayer
        // gives it up.
        int result = audiomanager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), videoTrackSelectionFactory);
        playbackGlue.playWhenPrepared();
        // An entry without a link only gets its title and subtitle, with nothing prepared.
        loadVideo(playlist.getCurrentVideo());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // black background
        view.setBackgroundColor(getResources().getColor(android.R.color.black));
    }


    /**
     * Sets the media source before prepare() so the player loads the new stream, then hands the
     * same URI to the glue.
     */
    private void prepareSource(LinkVideo videoLink) {
        MediaSource mediaSource = buildMediaSource(videoLink);
        player.getPlayer().setMediaSource(mediaSource);
        player.getPlayer().prepare();
        player.setDataSource(Uri.parse(videoLink.getSrc()));
    }

    private void loadVideo(Video video) {
        if (video != null) {
            playbackGlue.setTitle(video.getTitulo());
            playbackGlue.setSubtitle(video.getSinopsis());

            // Only a non-empty src is prepared; otherwise playWhenPrepared waits with no source.
            if (video.getLinkVideo() != null && video.getLinkVideo().getSrc() != null && !video.getLinkVideo().getSrc().isEmpty()) {
                prepareSource(video.getLinkVideo());
            }

            playbackGlue.playWhenPrepared();
        }
    }

    /**
     * Returns the stored position for the id, or 0 when no row exists.
     */
    private long getSavedPosition(Integer id) {
        Realm realm = Realm.getDefaultInstance();

        long position = 0l;
        UltimaPosicion ultimaPosicion = realm.where(UltimaPosicion.class).equalTo("id", id).findFirst();
        if (ultimaPosicion != null) {
            ultimaPosicion = realm.copyFromRealm(ultimaPosicion);
            if (ultimaPosicion != null) {
                position = ultimaPosicion.getPosicion();
            }
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        return position;
    }

    /**
     * Returns null for a null link. Picks HLS when the text after the last '.' is "m3u8" in any
     * case: "x/index.M3U8" gives HLS, "movie.mp4" gives a progressive source, and "a.m3u8?t=1"
     * gives "m3u8?t=1", so also a progressive source. A src with no dot compares the whole string.
     */
    private static MediaSource buildMediaSource(LinkVideo videoLink) {
        if (videoLink == null) {
            return null;
        }

        String userAgent = UserAgent.getUserAgent();
        // Produces DataSource instances through which media data is loaded.
        // 30 s connect and read timeouts; true allows redirects between http and https.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setConnectTimeoutMs(30 * 1000)
            .setReadTimeoutMs(30 * 1000)
            .setAllowCrossProtocolRedirects(true);
        // Extra headers are sent on every request through this factory; a repeated key keeps the
        // last value put into the map.
        if (videoLink.getAdditionalHeaders() != null && videoLink.getAdditionalHeaders().size() > 0) {
            Map<String, String> requestProperties = new HashMap<>();
            Stream.of(videoLink.getAdditionalHeaders()).forEach((additionalHeaders) -> {
                requestProperties.put(additionalHeaders.getKey(), additionalHeaders.getValue());
            });
            dataSourceFactory.setDefaultRequestProperties(requestProperties);
        }

        String videoType = videoLink.getSrc().substring(videoLink.getSrc().lastIndexOf(".") + 1);
        Uri videoUri = Uri.parse(videoLink.getSrc());

        if (videoType.toLowerCase().equals("m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
        } else {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
        }
    }

    /**
     * Upsert keyed by the current video's id, so each video keeps one position row; the date is
     * stored as the text of Date.toString.
     */
    private void savePosition(long position, long duration) {
        Realm realm = Realm.getDefaultInstance();

        UltimaPosicion ultimaPosicion = new UltimaPosicion();
        ultimaPosicion.setId(playlist.getCurrentVideo().getId());
        ultimaPosicion.setPosicion(position);
        ultimaPosicion.setDuracion(duration);
        ultimaPosicion.setFecha(Calendar.getInstance().getTime().toString());
        realm.beginTransaction();
        realm.insertOrUpdate(ultimaPosicion);
        realm.commitTransaction();

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * With no stored row the transaction commits without changes.
     */
    private void clearPosition(Integer id) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        UltimaPosicion ultimaPosicion = realm.where(UltimaPosicion.class).equalTo("id", id).findFirst();
        if (ultimaPosicion != null) {
            ultimaPosicion.deleteFromRealm();
        }
        realm.commitTransaction();

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * A call while the previous update task is still running is dropped.
     */
    public void syncVideoAsync(String fichaId, String videoId) {
        if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
            updateTask = new AsyncTask<Object, Void, Boolean>() {
                private MegaDedeProvider provider;

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    provider = MegaDedeProvider.getInstance(getActivity());
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    // Exactly two parameters, ficha id then video id, are required; any other
                    // count returns null.
                    if (params.length != 2) {
                        return null;
                    }

                    String fichaId = String.valueOf(params[0]);
                    String videoId = String.valueOf(params[1]);
                    Realm realm = Realm.getDefaultInstance();
                    provider.setRealm(realm);

                    // Holds the listener's value only if onSuccess has run by the time
                    // markEpisodeSeen returns; otherwise the result is false.
                    final boolean[] success = {false};
                    provider.markEpisodeSeen(fichaId, videoId, new ResultListener<Boolean>() {

                        @Override
                        public void onSuccess(Boolean model) {
                            success[0] = model;
                        }

                        @Override
                        public void onError(CustomException error) {
                        }
                    });

                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                    }

                    return success[0];
                }
            };
            updateTask.execute(fichaId, videoId);
        }
    }

    /**
     * Same single-task guard as syncVideoAsync; the parameters are ficha id, episode id and
     * rating.
     */
    public void saveEpisodeAsync(String fichaId, String episodeId, String puntuacion) {
        if (markTask == null || markTask.getStatus() == AsyncTask.Status.FINISHED) {
            markTask = new AsyncTask() {
                public boolean success;
                private MegaDedeProvider provider;

                @Override
                protected Object doInBackground(Object... params) {
                    // Exactly three parameters are required; the task's result is null in either
                    // case, and the outcome is only kept in success.
                    if (params.length != 3) {
                        return null;
                    }

                    String fichaId = String.valueOf(params[0]);
                    String videoId = String.valueOf(params[1]);
                    Realm realm = Realm.getDefaultInstance();
                    provider.setRealm(realm);

                    String puntuacion = String.valueOf(params[2]);
                    provider.rateFicha(fichaId, videoId, puntuacion, new ResultListener() {
                        @Override
                        public void onSuccess(Object model) {
                            success = (Boolean) model;
                        }

                        @Override
                        public void onError(CustomException error) {
                            success = false;
                        }
                    });

                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The provider is taken on the UI thread before doInBackground uses it.
                    if (provider == null) {
                        provider = MegaDedeProvider.getInstance(getActivity());
                    }
                }
            };
            markTask.execute(fichaId, episodeId, puntuacion);
        }
    }

    /**
     * Routes the control bar's next and previous actions to playNext and playPrevious.
     */
    class GlueListener implements PlaybackControlsGlue.ControlsListener {
        @Override
        public void onNext() {
            playNext();
        }

        @Override
        public void onPrevious() {
            playPrevious();
        }
    }

    /**
     * Uses the link on the current entry, else the one stored in Realm, which is copied onto the
     * entry. With no link, LinkSearchTask runs and calls setupPlayer itself when it finds one.
     * With a link, a player is built if playNext or playPrevious cleared it; otherwise the video
     * is loaded into the existing one. savedPosition is kept for seekToSavedPosition, which the
     * player calls once the new source is ready.
     */
    public void findLink(long savedPosition, boolean autoPlay, boolean silent, Context ctx) {
        this.savedPosition = savedPosition;
        // A new task is created on every call but only executed when no link is available.
        this.linkTask = new LinkSearchTask(this, ctx, silent);
        Video currentVideo = this.playlist.getCurrentVideo();
        Realm realm = Realm.getDefaultInstance();
        Video video = currentVideo;
        if (video == null 
                || video.getLinkVideo() == null 
                || video.getLinkVideo().getSrc() == null 
                || video.getLinkVideo().getSrc().isEmpty()) {
            // Falls back to the stored Realm row and copies its link, possibly none, onto the
            // playlist entry.
            video = realm.copyFromRealm(realm.where(Video.class).equalTo("id", this.playlist.getCurrentVideo().getId()).findFirst());
            this.playlist.getCurrentVideo().setLinkVideo(video.getLinkVideo());
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        if (video == null
            || video.getLinkVideo() == null
            || video.getLinkVideo().getSrc() == null
            || video.getLinkVideo().getSrc().isEmpty()) {
            if (this.linkTask != null && this.linkTask.getStatus() != AsyncTask.Status.RUNNING) {
                this.linkTask.execute(new Object[0]);
            }
        } else if (this.player == null || this.player.getPlayer() == null) {
            // A link exists but playNext or playPrevious cleared the player, so a new one is built
            // around the current entry.
            setupPlayer();
        } else {
            // The existing player gets the new source in place.
            loadVideo(video);
        }
    }

    /**
     * Fills the playlist with every chapter of the current video's season, keeping the current
     * entry selected, and skips chapters already present by id.
     */
    private void addChapters(Integer fichaId, Video currentVideo) {
        Realm realm = Realm.getDefaultInstance();
        List<Capitulo> capitulos;
        Ficha show = realm.copyFromRealm(realm.where(Ficha.class).equalTo("id",fichaId).findFirst());
        // With a season 0 present the season number is used directly as the index, otherwise one
        // less: season 2 is index 2 in [0,1,2] and index 1 in [1,2].
        capitulos = hasSeasonZero(show.getTemporadas()) ? 
                show.getTemporadas().get(playlist.getCurrentVideo().getTemporada()).getCapitulos() :
                show.getTemporadas().get(playlist.getCurrentVideo().getTemporada() - 1).getCapitulos();
                
        for (int i = 0; i < capitulos.size(); i++){
            // The current chapter is only added when the playlist doesn't already hold it.
            if (capitulos.get(i).getId().equals(currentVideo.getId())) {
                if (!playlist.containsId(capitulos.get(i).getId())) {
                    playlist.addVideo(currentVideo);
                }
            } else {
                //Si el capítulo ya existe en la lista no se añade
                if (!playlist.containsId(capitulos.get(i).getId())) {
                    // Other chapters become videos through the provider, taking the current
                    // entry's enlaceAporte and language.
                    MegaDedeProvider provider = MegaDedeProvider.getInstance(getActivity());
                    //Se inserta un capítulo si su numero es menor que el seleccionado y si no se añade al final
                    //Debe coincidir el indice con el número, sino hay que adaptar esta condición
                    if (i < playlist.getCurrentVideo().getNumeroCapitulo() - 1) {
                        //Se guarda el id del capítulo actual
                        int currentId = playlist.getCurrentVideo().getId();
                        // Chapters before the current one are inserted at their own index, e.g.
                        // with chapter 3 current, indices 0 and 1 go in front and later ones are
                        // appended.
                        playlist.insertVideo(i,provider.toVideo(capitulos.get(i),show,currentVideo.getEnlaceAporte(), currentVideo.getIdioma()));
                        // Inserting in front shifts positions, so the index is reset by id to keep
                        // the same entry current.
                        playlist.setIndexById(currentId);
                    } else {
                        // Chapters at or after the current one's position are appended in season
                        // order.
                        playlist.addVideo(provider.toVideo(capitulos.get(i),show,currentVideo.getEnlaceAporte(),currentVideo.getIdioma()));
                    }
                }
            }
        }

        // The show was copied out of Realm, so the built videos stay usable after the close.
        realm.close();
    }

    /**
     * False for an empty list; otherwise checks only whether the first season is numbered 0.
     */
    private boolean hasSeasonZero(List<Temporada> temporadas) {
        return  temporadas.size() > 0 &&
                temporadas.get(0).getNumero() == 0;
    }

}
