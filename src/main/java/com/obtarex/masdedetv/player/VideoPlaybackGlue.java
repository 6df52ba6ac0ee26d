package com.obtarex.masdedetv.player;

import a.l.r.e_2;
import a.l.r.f_2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.h_2;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.fragments.PlaybackFragment;
import com.obtarex.masdedetv.model.APIAdditionalHeaders;
import com.obtarex.masdedetv.model.Status;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.model.Video;
import com.obtarex.masdedetv.provider.VideoPlaylist;

/**
 * Bridges a SimpleExoPlayer to the host glue and reacts to player events. prepared becomes true
 * only on the first READY state after a source is prepared and goes back to false on stop or
 * reset.
 */
public class VideoPlaybackGlue extends e_2 implements ExoPlayer.EventListener {
    Context context;
    final SimpleExoPlayer player;
    boolean buffering;
    boolean prepared = false;
    boolean surfaceReady;
    int scalingMode;

    /**
     * Periodically reports the current and buffered position to the callback.
     */
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            e_2.a_2 callback = c();
            callback.b(VideoPlaybackGlue.this);
            callback.a(VideoPlaybackGlue.this);
            // Reposts itself every getUpdatePeriod() ms until c(false) removes it.
            handler.postDelayed(this, getUpdatePeriod());
        }
    };
    final Handler handler = new Handler();
    f_2 playerAdapter;
    Uri videoUri = null;
    final VideoPlaylist dataProvider;
    PlaybackFragment fragment;

    public VideoPlaybackGlue(Context context, PlaybackFragment playbackFragment) {
        this.context = context;
        dataProvider = VideoPlaylist.getInstance();
        player = ExoPlayerFactory.a(this.context,
                new DefaultTrackSelector(), new DefaultLoadControl());
        player.a(this);
        this.fragment = playbackFragment;
    }


    private void prepareSource() {
        // Resets first so prepared is false and the old media is stopped before the new source is
        // set.
        reset();
        String userAgent = Util.a(this.context, this.context.getString(R.string.user_agent));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // 30000 ms connect and read timeouts; true allows redirects that switch between http and
        // https.
        HttpDataSource.BaseFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 30000, 30000, true);

        // Headers from the current playlist video are added to every request; a missing or empty
        // list adds none.
        if (dataProvider.getCurrentVideo() != null && dataProvider.getCurrentVideo().getLinkVideo() != null &&
                dataProvider.getCurrentVideo().getLinkVideo().getAdditionalHeaders() != null && dataProvider.getCurrentVideo().getLinkVideo().getAdditionalHeaders().size() > 0) {
            for (APIAdditionalHeaders h : dataProvider.getCurrentVideo().getLinkVideo().getAdditionalHeaders()) {
                httpDataSourceFactory.a(h.getKey(), h.getValue());
            }
        }

        // With a null uri the player stays reset and no source is set.
        if (videoUri != null) {
            ExtractorMediaSource videoSource =
                    new ExtractorMediaSource(videoUri, httpDataSourceFactory, new DefaultExtractorsFactory(), null, null);
            player.a(videoSource);
            // scalingMode is read only here, so a later setScalingMode takes effect on the next
            // prepared source.
            player.b(scalingMode);
            player.a(new SimpleExoPlayer.VideoListener() {
                @Override
                public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    c().a(VideoPlaybackGlue.this, width, height);
                }

                @Override
                public void a(int width, int height) {
                    h_2.a(this, width, height);

                }

                @Override
                public void b() {

                }
            });
            // prepared is still false here, so this shows the loading spinner until READY arrives.
            updatePlaybackState();
            c().e(VideoPlaybackGlue.this);
        }
    }

    /**
     * Registers a surface callback when the host provides a surface.
     */
    @Override
    public void a(a.l.r.c_2 view) {
        if (view instanceof f_2) {
            playerAdapter = (f_2) view;
            playerAdapter.a(new SurfaceCallback());
        }
    }

    @Override
    public long b() {
        return player.d();
    }

    @Override
    public void c(boolean play) {
        // Removing first keeps at most one update loop posted.
        handler.removeCallbacks(updateRunnable);
        if (!play) {
            return;
        } else {
            // Fire the first update
            handler.postDelayed(updateRunnable, getUpdatePeriod());
        }
    }

    @Override
    public long d() {
        // Both position and duration report -1 until the first READY state.
        return prepared ? player.getCurrentPosition() : -1;
    }

    @Override
    public long e() {
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public boolean f() {
        boolean playerIsPlaying = player.s() == Player.STATE_READY && player.g();
        return prepared && playerIsPlaying;

    }

    @Override
    public boolean g() {
        // Without a surface adapter, prepared alone is enough; with one, a surface must also
        // exist.
        return prepared && (playerAdapter == null || surfaceReady);

    }

    @Override
    public void i() {
        // The surface callback is detached before the player is released.
        if (playerAdapter != null) {
            playerAdapter.a(null);
            playerAdapter = null;
        }
        reset();
        release();

    }

    @Override
    public void j() {
        if (f()) {
            player.c(false);
            c().e(this);
        }
    }

    @Override
    public void k() {
        // Acts only when prepared and not already playing, so repeated calls do not renotify.
        if (prepared && !f()) {
            player.c(true);
            c().e(this);
            c().b(this);

        }
    }

    /**
     * Notifies only on the transition from prepared to unprepared; c().f is called only if a
     * surface was present.
     */
    void stopPlayback() {
        if (prepared) {
            prepared = false;
            updatePlaybackState();
            if (surfaceReady) {
                c().f(this);
            }
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }



    void updatePlaybackState() {
        e_2.a_2 callback = c();
        boolean shouldShowLoadingSpinner = buffering || !prepared;
        callback.a(this, shouldShowLoadingSpinner);
    }

    public void release() {
        stopPlayback();
        surfaceReady = false;
        // The player is not rebuilt afterwards, so this instance cannot play again.
        player.C();
    }

    public void reset() {
        stopPlayback();
        if (player != null) player.b();
    }

    public void setScalingMode(int scalingMode) {
        this.scalingMode = scalingMode;
    }

    /**
     * Only a change between having and lacking a surface is handled. A different non-null holder
     * arriving while one is already set is not passed to the player.
     */
    void setSurface(SurfaceHolder surfaceHolder) {
        boolean surfaceReadyNow = surfaceReady;
        surfaceReady = surfaceHolder != null;
        if (surfaceReadyNow == surfaceReady) {
            // no change
            return;
        }
        player.b(surfaceHolder);
        if (surfaceReady) {
            if (prepared) {
                c().f(this);
            }
        } else {
            if (prepared) {
                c().f(this);
            }
        }
    }

    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setSurface(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setSurface(null);
        }
    }

    int getUpdatePeriod() {
        // 16 ms gives about 60 position updates per second.
        return 16;
    }

    @Override
    public void a(long l) {
        // Seeks made before the first READY state are dropped.
        if (!prepared) {
            return;
        }
        player.a(l);
    }

    /**
     * Returns false and does nothing for an equal uri, where two nulls count as equal. A null uri
     * after a non-null one resets the player and sets no new source.
     */
    public boolean setDataSource(Uri uri) {
        if (videoUri != null ? videoUri.equals(uri) : uri == null) {

            return false;
        }
        videoUri = uri;
        prepareSource();
        return true;
    }



    @Override
    public void a(Timeline trackGroups, Object manifestOrIndex, int reason) {
        com.google.android.exoplayer2.b_2.a(this, trackGroups, manifestOrIndex, reason);
    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int state) {
        // Cleared on every state change; set again only in BUFFERING.
        buffering = false;
        String stateString = "UNKNOWN_STATE             -";
        switch (state) {
            case Player.STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE      -";
                break;
            case Player.STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING -";
                buffering = true;
                break;
            case Player.STATE_READY:
                stateString = "ExoPlayer.STATE_READY     -";

                // Runs on every READY state, including after buffering or seeking, whenever the
                // current video has a non-empty src.
                if (dataProvider.getCurrentVideo() != null && dataProvider.getCurrentVideo().getLinkVideo() != null &&
                    dataProvider.getCurrentVideo().getLinkVideo().getSrc() != null && !dataProvider.getCurrentVideo().getLinkVideo().getSrc().isEmpty()) {
                    FrameExtractor.extractFrames(this.fragment.getPlaybackGlue(), dataProvider.getCurrentVideo().getLinkVideo().getSrc());
                }

                // The work below runs once per prepared source: restore the saved position, then
                // mark an UNSEEN video as seen. SERIE items use syncVideoAsync; all others use
                // saveEpisodeAsync.
                if (!prepared) {
                    prepared = true;
                    if (playerAdapter == null || surfaceReady) {
                        c().f(this);
                        if (this.fragment != null) {
                            this.fragment.seekToSavedPosition();

                            Video currentVideo = dataProvider.getCurrentVideo();
                            if(currentVideo!= null) {
                                if (currentVideo.getTipoFicha() == TipoFicha.SERIE) {
                                    if (currentVideo.getStatus() == Status.Video.UNSEEN) {
                                        this.fragment.syncVideoAsync(String.valueOf(currentVideo.getId()), "seen");
                                    }
                                }else {
                                    if (currentVideo.getStatus() == Status.Video.UNSEEN) {
                                        this.fragment.saveEpisodeAsync("4", String.valueOf(currentVideo.getId()), "seen");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case Player.STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED     -";
                // Advances only when the current index is not the last. With 5 items, index 4 does
                // not call playNext.
                if (dataProvider.getIndex() < dataProvider.size() - 1) {
                    this.fragment.playNext();
                }
                c().e(this);
                c().d(this);
                break;
        }
        String msg = "changed state to " + stateString + " playWhenReady: " + playWhenReady;

        // Refreshes the spinner after every state change, with buffering already updated.
        updatePlaybackState();
    }

    @Override
    public void b(boolean isShuffleModeEnabled) {

    }

    @Override
    public void a(PlaybackParameters playbackParameters) {

    }

    @Override
    public void a(ExoPlaybackException error) {
        e_2.a_2 callback = c();
        callback.a(this,
                error.b,
                context.getString(R.string.lb_media_player_error,
                        error.b,
                        error.c));
    }


    @Override
    public void a(int reason) {

    }

    @Override
    public void b(int value) {

    }

    @Override
    public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void a() {

    }
}
