package com.obtarex.masdedetv.player;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;

import androidx.leanback.widget.PlaybackSeekDataProvider;

/**
 * Seek data provider whose thumbnails come from loadBitmap, run off the UI thread in one
 * AsyncTask per requested index. A second request for an index that is still loading only
 * replaces the callback; reset cancels every pending task.
 */
public abstract class ThumbnailProvider extends PlaybackSeekDataProvider {

    private long[] seekPositions;

    private final SparseArray<LoadBitmapTask> requests = new SparseArray<>();

    public void setSeekPositions(long[] positions) {
        seekPositions = positions;
    }

    @Override
    public long[] getSeekPositions() {
        return seekPositions;
    }

    /**
     * Runs on a background thread. task is the running task, to be passed to isCancelled.
     */
    protected abstract Bitmap loadBitmap(Object task, int index, long positionMs);

    protected boolean isCancelled(Object task) {
        return ((AsyncTask) task).isCancelled();
    }

    @Override
    public void getThumbnail(int index, ResultCallback callback) {
        LoadBitmapTask task = requests.get(index);
        if (task == null || task.isCancelled()) {
            task = new LoadBitmapTask(index, callback);
            requests.put(index, task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.callback = callback;
        }
    }

    @Override
    public void reset() {
        for (int i = 0; i < requests.size(); i++) {
            requests.valueAt(i).cancel(true);
        }
        requests.clear();
    }

    class LoadBitmapTask extends AsyncTask<Object, Object, Bitmap> {
        final int index;
        ResultCallback callback;

        LoadBitmapTask(int index, ResultCallback callback) {
            this.index = index;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadBitmap(this, index, seekPositions[index]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            requests.remove(index);
            callback.onThumbnailLoaded(bitmap, index);
        }
    }
}
