package com.obtarex.masdedetv.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;

public class FrameExtractor extends ThumbnailProvider {

    /**
     * Evaluated once when the class loads.
     */
    static final String framesDirectory = Environment.getExternalStorageDirectory().toString()+ File.separator+"FentaLinTV";
    final Paint p;

    FrameExtractor(long duration, long interval, String pathPattern) {
        super();
        // Positions are duration/interval + 1 evenly spaced steps starting at 0. For duration
        // 60000 and interval 600 there are 101 entries: 0, 594, …, 59405. interval must be
        // non-zero, or the division throws ArithmeticException.
        long[] f = new long[(int) (duration/interval) + 1];
        for (int i = 0 ; i < f.length ; i ++) {
            f[i] = i * duration / f.length;
        }
        setSeekPositions(f);

        p = new Paint();
        p.setTextSize(16);
        p.setColor(Color.BLUE);
    }

    @Override
    protected Bitmap loadBitmap(Object player, int position, long timeMs) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {}
        if (!isCancelled(player)) {
            // The cancellation state is checked but not acted on.
        }
        return null;
    }

    /**
     * Sets up seek thumbnails once the glue is prepared.
     */
    public static void extractFrames(a.l.r.d_2 videoPlaybackGlue, String extraJpegFileName) {
        if (videoPlaybackGlue.d()) {
            videoPlaybackGlue.a(new FrameExtractor(videoPlaybackGlue.o(),
                    videoPlaybackGlue.o() / 100,
                    framesDirectory+"/frame_%04d.jpg"));
        } else {
            videoPlaybackGlue.a(new a.l.r.b_2.c_2() {
                @Override
                public void c(a.l.r.b_2 p) {
                    if (p.d()) {
                        p.b(this);
                        a.l.r.d_2 videoPlaybackGlue = (a.l.r.d_2) p;
                        if (videoPlaybackGlue != null) {
                            long duration = videoPlaybackGlue.o();
                            // Frames are set up only for a positive duration; the directory is
                            // created before that.
                            if (duration <= 0) {
                                // Without a known duration no frames are extracted.
                            } else {
                                File f = new File(framesDirectory);
                                if (!f.exists()) {
                                    f.mkdirs();
                                }
                                videoPlaybackGlue.a(new FrameExtractor(videoPlaybackGlue.o(),
                                        videoPlaybackGlue.o() / 100,
                                        framesDirectory+"/frame_%04d.jpg"));
                            }
                        }
                    }
                }
            });
        }
    }
}
