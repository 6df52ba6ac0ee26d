/*
 * Wraps an ExoPlayer as a leanback PlayerAdapter. setDataSource stores a URI, prepareSource builds
 * an HTTP progressive source with the current playlist item's extra headers, and player events
 * flow back through onPlayerStateChanged to the glue callback. The prepared and surfaceReady flags
 * are shared by every query: position, duration and seeks stay disabled until the first READY, and
 * when a surface is required the host sees the glue as prepared only once one exists. On READY it
 * also installs seek thumbnails, seeks the fragment to its saved position and marks an unseen item
 * as seen; on ENDED it asks the fragment for the next item.
 */
package com.obtarex.masdedetv.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.fragments.PlaybackFragment;
import com.obtarex.masdedetv.model.APIAdditionalHeaders;
import com.obtarex.masdedetv.model.Status;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.model.Video;
import com.obtarex.masdedetv.provider.VideoPlaylist;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridges an ExoPlayer to the host glue and reacts to player events. prepared becomes true
 * only on the first READY state after a source is prepared and goes back to false on stop or
 * reset.
 */
public class VideoPlaybackGlue extends PlayerAdapter implements Player.Listener {
    Context context;
    final ExoPlayer player;
    /**
     * True only while the last reported state was BUFFERING; together with prepared it drives the
     * loading spinner.
     */
    boolean buffering;
    boolean prepared = false;
    /**
     * Tracks whether a SurfaceHolder is attached; without a surface host it stays false and
     * isPrepared ignores it.
     */
    boolean surfaceReady;
    /**
     * Stored by setScalingMode but applied to the player only inside prepareSource, so a later
     * change waits for the next source.
     */
    int scalingMode;

    /**
     * Periodically reports the current and buffered position to the callback.
     */
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerAdapter.Callback callback = getCallback();
            callback.onCurrentPositionChanged(VideoPlaybackGlue.this);
            callback.onBufferedPositionChanged(VideoPlaybackGlue.this);
            // Reposts itself every getUpdatePeriod() ms until setProgressUpdatingEnabled(false)
            // removes it.
            handler.postDelayed(this, getUpdatePeriod());
        }
    };
    /**
     * Handler() binds to the constructing thread's Looper, so progress updates run on that thread
     * and construction needs a thread with a Looper.
     */
    final Handler handler = new Handler();
    SurfaceHolderGlueHost surfaceHolderGlueHost;
    /**
     * Null until setDataSource; it is compared there to avoid reloading the same URI.
     */
    Uri videoUri = null;
    final VideoPlaylist dataProvider;
    PlaybackFragment fragment;

    public VideoPlaybackGlue(Context context, PlaybackFragment playbackFragment) {
        this.context = context;
        // Shared playlist whose current video supplies request headers, the seen-status logic and
        // the end-of-list check.
        dataProvider = VideoPlaylist.getInstance();
        player = new ExoPlayer.Builder(this.context)
                .setTrackSelector(new DefaultTrackSelector(this.context))
                .setLoadControl(new DefaultLoadControl())
                .build();
        // Registers this adapter for player events, so the Player.Listener methods below receive
        // them.
        player.addListener(this);
        this.fragment = playbackFragment;
    }


    private void prepareSource() {
        // Stops any previous media and clears prepared before the new source is built, which also
        // turns on the loading spinner.
        reset();
        String userAgent = Util.getUserAgent(this.context, this.context.getString(R.string.user_agent));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this.context).build();
        // Cross-protocol redirects let an HTTP link redirect to HTTPS or back; connecting and
        // reading each time out after 30 seconds.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setTransferListener(bandwidthMeter)
                .setConnectTimeoutMs(30000)
                .setReadTimeoutMs(30000)
                .setAllowCrossProtocolRedirects(true);

        if (dataProvider.getCurrentVideo() != null && dataProvider.getCurrentVideo().getLinkVideo() != null &&
                dataProvider.getCurrentVideo().getLinkVideo().getAdditionalHeaders() != null && dataProvider.getCurrentVideo().getLinkVideo().getAdditionalHeaders().size() > 0) {
            Map<String, String> requestProperties = new HashMap<>();
            for (APIAdditionalHeaders h : dataProvider.getCurrentVideo().getLinkVideo().getAdditionalHeaders()) {
                // A duplicate key keeps the last header's value, since HashMap.put overwrites the
                // earlier one.
                requestProperties.put(h.getKey(), h.getValue());
            }
            httpDataSourceFactory.setDefaultRequestProperties(requestProperties);
        }

        // With a null URI only the reset above happens and the player stays idle.
        if (videoUri != null) {
            ProgressiveMediaSource videoSource =
                    new ProgressiveMediaSource.Factory(httpDataSourceFactory, new DefaultExtractorsFactory())
                            .createMediaSource(MediaItem.fromUri(videoUri));
            player.setMediaSource(videoSource);
            player.prepare();
            player.setVideoScalingMode(scalingMode);
            // prepared is still false here, so the spinner shows until the first READY.
            updatePlaybackState();
            getCallback().onPlayStateChanged(VideoPlaybackGlue.this);
        }
    }

    /**
     * Registers a surface callback when the host provides a surface.
     */
    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        if (host instanceof SurfaceHolderGlueHost) {
            surfaceHolderGlueHost = (SurfaceHolderGlueHost) host;
            surfaceHolderGlueHost.setSurfaceHolderCallback(new SurfaceCallback());
        }
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Removing first means that enabling twice never posts two update loops.
        handler.removeCallbacks(updateRunnable);
        if (!enabled) {
            return;
        } else {
            // Fire the first update
            handler.postDelayed(updateRunnable, getUpdatePeriod());
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    @Override
    public long getDuration() {
        // -1 stands for unknown until the first READY; fastForward in PlaybackControlsGlue skips
        // on that value.
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        // Playing means READY with playWhenReady set, so BUFFERING with playWhenReady set counts
        // as not playing.
        boolean playerIsPlaying = player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
        return prepared && playerIsPlaying;

    }

    @Override
    public boolean isPrepared() {
        // Without a surface host any surface is ignored; with one, prepared is reported only after
        // surfaceCreated.
        return prepared && (surfaceHolderGlueHost == null || surfaceReady);

    }

    @Override
    public void onDetachedFromHost() {
        if (surfaceHolderGlueHost != null) {
            surfaceHolderGlueHost.setSurfaceHolderCallback(null);
            surfaceHolderGlueHost = null;
        }
        // After release the ExoPlayer cannot be used again, so a detached adapter cannot play.
        reset();
        release();

    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.setPlayWhenReady(false);
            getCallback().onPlayStateChanged(this);
        }
    }

    @Override
    public void play() {
        // Ignored until the first READY, so a play request made before then is dropped, not
        // queued.
        if (prepared && !isPlaying()) {
            player.setPlayWhenReady(true);
            getCallback().onPlayStateChanged(this);
            getCallback().onCurrentPositionChanged(this);

        }
    }

    /**
     * Notifies only on the transition from prepared to unprepared; onPreparedStateChanged is
     * called only if a surface was present.
     */
    void stopPlayback() {
        if (prepared) {
            // Cleared before updatePlaybackState so the spinner turns on.
            prepared = false;
            updatePlaybackState();
            if (surfaceReady) {
                getCallback().onPreparedStateChanged(this);
            }
        }
    }

    public ExoPlayer getPlayer() {
        return player;
    }



    void updatePlaybackState() {
        PlayerAdapter.Callback callback = getCallback();
        // Example: READY after buffering gives buffering=false and prepared=true, so the spinner
        // hides.
        boolean shouldShowLoadingSpinner = buffering || !prepared;
        callback.onBufferingStateChanged(this, shouldShowLoadingSpinner);
    }

    public void release() {
        stopPlayback();
        surfaceReady = false;
        player.release();
    }

    public void reset() {
        stopPlayback();
        if (player != null) player.stop();
    }

    public void setScalingMode(int scalingMode) {
        this.scalingMode = scalingMode;
    }

    void setSurface(SurfaceHolder surfaceHolder) {
        // Only a change between having and not having a surface reaches the player; a second
        // surfaceCreated without a destroy in between returns early.
        boolean hadSurface = surfaceReady;
        surfaceReady = surfaceHolder != null;
        if (hadSurface == surfaceReady) {
            // no change
            return;
        }
        player.setVideoSurfaceHolder(surfaceHolder);
        // Either direction changes isPrepared() while prepared is true, so both branches notify
        // the host.
        if (surfaceReady) {
            if (prepared) {
                getCallback().onPreparedStateChanged(this);
            }
        } else {
            if (prepared) {
                getCallback().onPreparedStateChanged(this);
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
    public void seekTo(long positionMs) {
        // Seeks requested before the first READY are dropped.
        if (!prepared) {
            return;
        }
        player.seekTo(positionMs);
    }

    public boolean setDataSource(Uri uri) {
        // Null-safe equality: setting the same URI, or null twice, returns false without
        // reloading.
        if (videoUri != null ? videoUri.equals(uri) : uri == null) {

            return false;
        }
        videoUri = uri;
        prepareSource();
        return true;
    }



    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Reset on every state, so only BUFFERING leaves it set.
        buffering = false;
        switch (state) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                buffering = true;
                break;
            case Player.STATE_READY:

                if (dataProvider.getCurrentVideo() != null && dataProvider.getCurrentVideo().getLinkVideo() != null &&
                    dataProvider.getCurrentVideo().getLinkVideo().getSrc() != null && !dataProvider.getCurrentVideo().getLinkVideo().getSrc().isEmpty()) {
                    // Runs on every READY, including those after seeks or rebuffering, and passes
                    // the fragment's glue, not this adapter.
                    FrameExtractor.extractFrames(this.fragment.getPlaybackGlue(), dataProvider.getCurrentVideo().getLinkVideo().getSrc());
                }

                // The block runs once per prepared source, because reset clears prepared through
                // stopPlayback.
                if (!prepared) {
                    prepared = true;
                    // With a surface host but no surface yet, setSurface notifies the host later,
                    // and the saved-position seek and status update below run only in this branch.
                    if (surfaceHolderGlueHost == null || surfaceReady) {
                        getCallback().onPreparedStateChanged(this);
                        if (this.fragment != null) {
                            this.fragment.seekToSavedPosition();

                            Video currentVideo = dataProvider.getCurrentVideo();
                            if(currentVideo!= null) {
                                // A SERIE item is synced through syncVideoAsync; any other type
                                // goes through saveEpisodeAsync with a fixed first argument.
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
                // Example: at index 2 of 3 items, 2 < 2 fails and the last item does not advance;
                // any earlier index calls playNext.
                if (dataProvider.getIndex() < dataProvider.size() - 1) {
                    this.fragment.playNext();
                }
                getCallback().onPlayStateChanged(this);
                getCallback().onPlayCompleted(this);
                break;
        }

        // Runs for every state so the spinner follows both buffering and prepared.
        updatePlaybackState();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean isShuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * The player reports its errors as ExoPlaybackException, which carries the type and the
     * renderer index shown in the message.
     */
    @Override
    public void onPlayerError(PlaybackException playbackException) {
        ExoPlaybackException error = (ExoPlaybackException) playbackException;
        PlayerAdapter.Callback callback = getCallback();
        callback.onError(this,
                error.type,
                context.getString(R.string.lb_media_player_error,
                        error.type,
                        error.rendererIndex));
    }


    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    /**
     * Passes the video size on to the host, which fits the surface to it.
     */
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        getCallback().onVideoSizeChanged(VideoPlaybackGlue.this, videoSize.width, videoSize.height);
    }
}
