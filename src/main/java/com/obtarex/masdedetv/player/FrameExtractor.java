/*
 * Installs a seek-thumbnail provider on a leanback transport glue once the player knows the video
 * length. extractFrames acts at once on a prepared glue, or else registers a one-shot callback
 * that waits for preparation. Either path builds a FrameExtractor whose seek positions split the
 * duration into about one hundred steps. loadBitmap is called by the provider for each position;
 * it waits 100 ms and returns null.
 */
package com.obtarex.masdedetv.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.media.PlaybackTransportControlGlue;

import java.io.File;

public class FrameExtractor extends ThumbnailProvider {

    /**
     * Built once when the class loads, from the external storage root plus a fixed folder name.
     */
    static final String framesDirectory = Environment.getExternalStorageDirectory().toString()+ File.separator+"FentaLinTV";
    final Paint paint;

    FrameExtractor(long duration, long interval, String pathPattern) {
        super();
        // interval must be nonzero or this division throws ArithmeticException; with duration
        // 60000 and interval 600 there are 101 slots.
        long[] positions = new long[(int) (duration/interval) + 1];
        for (int i = 0 ; i < positions.length ; i ++) {
            // Multiplying before dividing keeps precision: slot i of 101 over 60000 ms lands at
            // i*60000/101, so the last one, 59405, stays below the duration.
            positions[i] = i * duration / positions.length;
        }
        setSeekPositions(positions);

        paint = new Paint();
        paint.setTextSize(16);
        paint.setColor(Color.BLUE);
    }

    @Override
    protected Bitmap loadBitmap(Object task, int index, long timeMs) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the flag, so it is set again for code further
            // up.
            Thread.currentThread().interrupt();
        }
        if (!isCancelled(task)) {
            // The cancellation state is checked but not acted on.
        }
        return null;
    }

    /**
     * Sets up seek thumbnails once the glue is prepared.
     */
    public static void extractFrames(PlaybackTransportControlGlue videoPlaybackGlue, String extraJpegFileName) {
        if (videoPlaybackGlue.isPrepared()) {
            // As in the callback below, without a known duration no frames are extracted.
            if (videoPlaybackGlue.getDuration() <= 0) {
                return;
            }
            // The interval is one hundredth of the duration, at least 1 ms, so short clips never
            // reach a zero divisor in the constructor.
            videoPlaybackGlue.setSeekProvider(new FrameExtractor(videoPlaybackGlue.getDuration(),
                    Math.max(1, videoPlaybackGlue.getDuration() / 100),
                    framesDirectory+"/frame_%04d.jpg"));
        } else {
            videoPlaybackGlue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue p) {
                    if (p.isPrepared()) {
                        // Unregisters itself so the provider is installed only on the first
                        // transition to prepared.
                        p.removePlayerCallback(this);
                        PlaybackTransportControlGlue videoPlaybackGlue = (PlaybackTransportControlGlue) p;
                        if (videoPlaybackGlue != null) {
                            long duration = videoPlaybackGlue.getDuration();
                            if (duration <= 0) {
                                // Without a known duration no frames are extracted.
                            } else {
                                File f = new File(framesDirectory);
                                if (!f.exists()) {
                                    f.mkdirs();
                                }
                                videoPlaybackGlue.setSeekProvider(new FrameExtractor(videoPlaybackGlue.getDuration(),
                                        Math.max(1, videoPlaybackGlue.getDuration() / 100),
                                        framesDirectory+"/frame_%04d.jpg"));
                            }
                        }
                    }
                }
            });
        }
    }
}
