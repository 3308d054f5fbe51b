/*
 * Loads thumbnails for a list of image or PDF paths on an AsyncTask worker and keeps them in a
 * BitmapCache that an adapter reads through getBitmap. startLoading fills the path lists and
 * starts the task. The worker first walks every index in order, draining the request stack before
 * each one, and then waits for more requests until it is cancelled. The UI thread steers it with
 * prioritize and prioritizeRange, which push indexes onto a LIFO stack and wake it with notifyAll.
 * Cached loads send progress updates that call notifyDataSetChanged. An OutOfMemoryError halves
 * the cache and queues every requested index again.
 */
package jp.co.fenrovex.bsd.android.aepp.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Stack;

import jp.co.fenrovex.bsd.android.aepp.network.scan.PdfImageExtractor;

public class ThumbnailLoader extends AsyncTask<Void, Boolean, Void> {
    /**
     * Holds every index pushed since the queue was last cleared, including ones already popped; it
     * drives the duplicate check in prioritize and the re-queue in halveCacheSize.
     */
    private ArrayList<Integer> queuedIndexes = new ArrayList<Integer>();
    private Stack<Integer> pendingQueue = new Stack<Integer>();
    private ContentResolver contentResolver;
    private ArrayList<String> sourcePaths = new ArrayList<String>();
    /**
     * Parallel to sourcePaths with one entry per path; an empty string means no converted image
     * has yet been found or saved for that index.
     */
    private ArrayList<String> convertedPaths = new ArrayList<String>();
    private BaseAdapter adapter;
    private PdfImageExtractor pdfConverter = new PdfImageExtractor();
    private BitmapCache imageCache = new BitmapCache();
    /**
     * Holds one flag per index, and true turns that thumbnail by 180 degrees; it is filled with
     * false when no flags are given.
     */
    private ArrayList<Boolean> rotations = null;

    private int cacheSize;
    /**
     * Bounds of the requested range: a load inside [windowStart, windowEnd) asks for a throttled
     * refresh, and a load at windowEnd asks for an immediate one.
     */
    private int windowStart = 0;
    private int windowEnd = 0;
    private int windowSize;
    /**
     * Counts non-forced progress updates; onProgressUpdate refreshes once it reaches 3, so setting
     * it to 3 forces the next update to refresh.
     */
    private int updateCounter;

    /**
     * True from startLoading until the task ends; while false, getBitmap returns null and requests
     * are ignored.
     */
    private boolean running;
    private boolean cancelled;
    /**
     * Set only by finishLoading.
     */
    private boolean finished;

    /**
     * Decodes a thumbnail straight from filePath when no converted image exists. If queryFileInfo
     * returns null, only image MIME types are decoded, and the bitmap is returned without being
     * saved. Otherwise a PDF is first replaced by its first extracted image, and the decode is
     * rotated if flagged and written as a JPEG under StoragePaths.filesDirPath. Its path goes into
     * convertedPaths, so loadBitmap decodes that file later. In that branch the bitmap is returned
     * only when returnBitmap is true.
     */
    private Bitmap decodeImageFile(int index, String filePath, boolean returnBitmap) {
        Bitmap loadBitmap = null;
        String[] imageColumns;
        int imageJpegQuality = 90;
        Bitmap decodedImage;
        boolean needsRotate;

        if (filePath == null || filePath.equals("")) {
            return loadBitmap;
        }

        int orientation = ImageUtils.getOrientation(filePath);
        String mimeType = MediaFileUtils.getMimeType(filePath);
        // With no MIME type the file can't be classed as image or PDF, so nothing is decoded.
        if (mimeType == null) {
            return loadBitmap;
        }
        imageColumns = MediaFileUtils.queryFileInfo(
                contentResolver, filePath, true);
        if (imageColumns == null) {
            if (mimeType.matches("image/..*")) {
                decodedImage = null;
                int imageSize = 95;
                Bitmap.Config imageConfig = Bitmap.Config.RGB_565;
                try {
                    decodedImage = ImageUtils.decodeBitmap(
                            filePath,
                            imageSize,
                            orientation,
                            imageConfig);

                    needsRotate = false;
                    if (!rotations.isEmpty()) {
                        needsRotate = rotations.get(index).booleanValue();
                    }
                    if (needsRotate) {
                        decodedImage = ImageUtils.rotateBitmap(
                                decodedImage,
                                180);
                    }
                    loadBitmap = decodedImage;
                } catch (Exception e) {
                    AppLog.log(e.toString());
                } catch (OutOfMemoryError e) {
                    AppLog.log(e.toString());
                    // After an OutOfMemoryError the thumbnail is dropped and null is returned;
                    // System.gc only requests a collection.
                    System.gc();
                }
            }
        } else {
            if (mimeType.equals("application/pdf")) {
                // A PDF is decoded through the path of its first extracted image; when none can be
                // extracted, null is returned.
                filePath = pdfConverter.extractFirstImage(filePath);
                if (filePath == null) {
                    return loadBitmap;
                }
            }
            needsRotate = false;
            int imageQuality = 95;
            try {
                decodedImage = ImageUtils.decodeBitmapDefaultConfig(
                        filePath,
                        imageQuality,
                        orientation);
            } catch (Exception e) {
                AppLog.log(e.toString());
                decodedImage = null;
            }
            if (decodedImage == null) {
                AppLog.log("");
            } else {
                try {
                    if (!rotations.isEmpty()) {
                        needsRotate = rotations.get(index).booleanValue();
                    }
                    if (needsRotate) {
                        decodedImage = ImageUtils.rotateBitmap(
                                decodedImage, 180);
                    }
                    // Save the decoded image and remember its path for later loads
                    String cachedFileUrl = ImageUtils.saveBitmap(
                            StoragePaths.filesDirPath,
                            decodedImage,
                            MediaFileUtils.getFileName(imageColumns[0]),
                            imageJpegQuality);

                    // From here on loadBitmap finds a non-empty converted path for this index and
                    // decodes the saved file instead of converting again.
                    convertedPaths.set(index, cachedFileUrl);
                } catch (Exception e) {
                    AppLog.log(e.toString());
                } catch (OutOfMemoryError e) {
                    AppLog.log(e.toString());
                    if (decodedImage != null) {
                        decodedImage.recycle();
                        // The bitmap was recycled, so clearing the reference keeps the recycled
                        // bitmap from being returned below.
                        decodedImage = null;
                    }
                    System.gc();
                }
                // With returnBitmap false, as in the sequential preload pass, only the saved file
                // matters and null is returned.
                if (returnBitmap) {
                    loadBitmap = decodedImage;
                    decodedImage = null;
                }
            }
        }

        return loadBitmap;
    }

    /**
     * Returns the bitmap for index by trying the cache, then the converted path, then
     * decodeImageFile. The first lookup of an index stores findFirstImage's result in
     * convertedPaths. The result is not cached here; only loadNextPending caches. Out-of-range
     * indexes return null: with 5 paths, index 5 fails because 5 + 1 > 5.
     */
    private Bitmap loadBitmap(int index, boolean returnBitmap) {
        Bitmap loadBitmap = null;

        if (index < 0 || index + 1 > sourcePaths.size()) {
            return loadBitmap;
        }

        loadBitmap = getBitmap(index);
        if (loadBitmap == null) {
            String filePath = sourcePaths.get(index);
            String cachedPath = convertedPaths.get(index);
            if (cachedPath.equals("")) {
                cachedPath = MediaFileUtils.findFirstImage(
                        contentResolver,
                        sourcePaths.get(index),
                        true);
                if (cachedPath == null) {
                    // Forces the next progress update to refresh the adapter even when that update
                    // is not a forced one.
                    updateCounter = 3;
                    return decodeImageFile(index, filePath, returnBitmap);
                }
                convertedPaths.set(index, cachedPath);
            }
            // The orientation is read from the source path even though the converted file is what
            // gets decoded.
            int orientation = ImageUtils.getOrientation(filePath);
            try {
                loadBitmap = ImageUtils.decodeBitmap(
                        cachedPath,
                        95,
                        orientation,
                        Bitmap.Config.RGB_565);
            } catch (Exception e) {
                AppLog.log(e.toString());
            }
        }

        return loadBitmap;
    }

    /**
     * Runs when the task ends; afterwards getBitmap returns null and no request is accepted.
     */
    private void stopAndClear() {
        running = false;
        clearAll();
    }

    /**
     * Gives up once shrinking can't free enough memory: it empties the cache, forces a refresh so
     * the adapter rebinds against the empty cache, and marks the loader finished.
     */
    private void finishLoading() {
        imageCache.clear();
        if (adapter != null) {
            publishProgress(true);
        }
        finished = true;
    }

    /**
     * The index stays in queuedIndexes after it is popped, so a later prioritize of the same index
     * is ignored until the queue is cleared.
     */
    private void enqueue(int index) {
        pendingQueue.push(index);
        queuedIndexes.add(index);
    }

    // Halves the cache after running out of memory and queues all requested indexes again
    private boolean halveCacheSize() {
        // Example: cacheSize 20 and windowSize 5 give 10 and then 5, and both are kept. The next
        // halving gives 2, which is below 5, so false is returned and loadAll calls finishLoading.
        // cacheSize stays halved even when this fails.
        cacheSize = cacheSize / 2;
        if (cacheSize < windowSize) {
            AppLog.log("");
            return false;
        } else {
            imageCache.clear();
            if (adapter != null) {
                publishProgress(true);
            }

            try {
                imageCache.initialize(cacheSize);

                // The stack is rebuilt from queuedIndexes in push order, which keeps the pop order
                // the same, and indexes loaded before the cache was cleared are loaded again.
                pendingQueue.clear();
                for (int i = 0; i < queuedIndexes.size(); i++) {
                    pendingQueue.push(queuedIndexes.get(i).intValue());
                }

                return true;
            } catch (OutOfMemoryError e) {
                AppLog.log(e.toString());
            }
        }

        return false;
    }

    private boolean isQueued(int index) {
        return queuedIndexes.contains(index);
    }

    /**
     * Loads one popped index into the cache. It returns true when the worker may go on (nothing
     * queued, or a bitmap was cached) and false when the loader isn't running or nothing was
     * decoded. Example: after prioritize(7) both window bounds are 7, so loading 7 matches
     * windowEnd and refreshes at once.
     */
    private boolean loadNextPending() {
        if (!running) {
            return false;
        }
        if (pendingQueue.size() == 0) {
            return true;
        }
        // The size check above runs without the lock, so the stack may be empty by now; a -1 is
        // then treated as nothing to do.
        int loadIndex = pollQueue();
        if (loadIndex < 0) {
            return true;
        }
        Bitmap loadBitmap = loadBitmap(loadIndex, true);
        if (loadBitmap != null) {
            imageCache.put(loadIndex, loadBitmap);
            if (windowStart <= loadIndex && loadIndex < windowEnd) {
                publishProgress(false);
            } else if (loadIndex == windowEnd) {
                publishProgress(true);
            }
            return true;
        }

        return false;
    }

    /**
     * Pops under the lock shared with prioritize, prioritizeRange and the clear methods; -1 means
     * the stack is empty.
     */
    private synchronized int pollQueue() {
        if (pendingQueue.size() == 0) {
            return -1;
        } else {
            return pendingQueue.pop().intValue();
        }
    }

    private synchronized void clearQueue() {
        pendingQueue.clear();
        queuedIndexes.clear();
    }

    private synchronized void clearAll() {
        pendingQueue.clear();
        queuedIndexes.clear();
        imageCache.clear();
    }

    /**
     * Runs in two phases. First each index from 0 to n-1 is preloaded with loadBitmap(i, false),
     * which fills convertedPaths and saved files but not the cache, and the request stack is
     * drained before each index so requests stay ahead of the preload. Then the method serves
     * requests and sleeps in wait until cancelled. An OutOfMemoryError during a request halves the
     * cache; if halving fails, loading stops for good.
     */
    protected Void loadAll(Void... params) {
        for (int i = 0; i < sourcePaths.size(); i++) {
            if (cancelled) {
                return null;
            }
            while (pendingQueue.size() != 0) {
                if (cancelled) {
                    return null;
                }
                try {
                    loadNextPending();
                } catch (OutOfMemoryError e) {
                    AppLog.log(e.toString());
                    if (!halveCacheSize()) {
                        finishLoading();
                        return null;
                    }
                }
            }
            // Forces a refresh after each drain, so loads that were only counted by the throttle
            // are shown.
            publishProgress(true);
            if (cancelled) {
                return null;
            }
            try {
                // The result is discarded; the call is made only for its effect on convertedPaths
                // and the saved files.
                loadBitmap(i, false);
            } catch (OutOfMemoryError e) {
                AppLog.log(e.toString());
                System.gc();
            }
        }

        while (!cancelled) {
            while (pendingQueue.size() != 0) {
                if (cancelled) {
                    return null;
                }
                try {
                    loadNextPending();
                } catch (OutOfMemoryError e) {
                    AppLog.log(e.toString());
                    if (!halveCacheSize()) {
                        finishLoading();
                        return null;
                    }
                }
            }
            publishProgress(true);
            try {
                synchronized (this) {
                    // wait releases the lock until prioritize, prioritizeRange or cancelLoading
                    // call notifyAll. An interrupt from cancel(true) is swallowed, and the loop
                    // then rechecks cancelled. The queue is checked again under the lock, so an
                    // index queued since the drain is not left waiting.
                    if (pendingQueue.size() == 0) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadAll(params);
    }

    /**
     * Wakes the worker if it is waiting. Then, only while running, it sets cancelled and cancels
     * the task with interruption, so the worker leaves its loops and onCancelled empties the
     * queues and cache. Once cancelled is set, further calls do nothing.
     */
    public void cancelLoading() {
        if (!cancelled) {
            try {
                synchronized (this) {
                    notifyAll();
                }
            } catch (Exception e) {
                AppLog.log(e.toString());
            }
            if (running) {
                cancelled = true;
                if (getStatus() == AsyncTask.Status.RUNNING && !isCancelled()) {
                    cancel(true);
                }
            }
        }
    }

    /**
     * Makes index the next one loaded by pushing it on top of the stack and narrowing the window
     * to that single index, then wakes the worker. It is ignored when the loader isn't running,
     * when index is negative, or when index is already in queuedIndexes. The nested synchronized
     * is reentrant on the same lock.
     */
    public void prioritize(int index) {
        synchronized (this) {
            if (running && index >= 0 && !isQueued(index)) {
                windowStart = index;
                windowEnd = index;
                enqueue(index);
                try {
                    synchronized (this) {
                        notifyAll();
                    }
                } catch (Exception e) {
                    AppLog.log(e.toString());
                }
            }
        }
    }

    /**
     * Replaces all requests with rangeStart..rangeEnd plus neighbours on each side, filling about
     * cacheSize slots. Example with cacheSize 20 and range 5..9: (20 - 5) / 2 = 7, so distances 7
     * to 1 push right 16..10 and left 0..4 (negative indexes are skipped), and then 9 down to 5.
     * Pops then give 5, 6, 7, 8, 9, 10, 4, 11, 3 and onward: the range in order, then outward,
     * with the right side first at each distance.
     */
    public void prioritizeRange(int rangeStart, int rangeEnd) {
        synchronized (this) {
            if (running && rangeStart >= 0 && rangeStart <= rangeEnd) {
                windowStart = rangeStart;
                windowEnd = rangeEnd;
                // The lower bound halveCacheSize will not shrink the cache below.
                windowSize = rangeEnd - windowStart + 1;
                clearQueue();
                // Neighbours are queued first so the visible range is popped first
                for (int i = (cacheSize - (rangeEnd - rangeStart + 1)) / 2; i >= 1; i--) {
                    int left = rangeStart - i;
                    int right = rangeEnd + i;
                    if (left >= 0) {
                        enqueue(left);
                    }
                    if (right < sourcePaths.size()) {
                        enqueue(right);
                    }
                }
                for (int j = rangeEnd; j >= rangeStart; j--) {
                    enqueue(j);
                }
                try {
                    synchronized (this) {
                        notifyAll();
                    }
                } catch (Exception e) {
                    AppLog.log(e.toString());
                }
            }
        }
    }

    /**
     * Resolves each Uri to a file path with MediaFileUtils.queryDataPath and starts loading with
     * the given rotation flags; a null activity or a null Uri array does nothing.
     */
    public void loadUris(
            Activity activity,
            BaseAdapter baseAdapter,
            Uri[] uri,
            int cacheSize,
            ArrayList<Boolean> rotateFlag) {
        if (activity == null || uri == null) {
            return;
        }
        ArrayList<String> reviewPathList = new ArrayList<String>();
        reviewPathList.clear();
        for (int i = 0; i < uri.length; i++) {
            reviewPathList.add(MediaFileUtils.queryDataPath(
                    activity.getContentResolver(),
                    uri[i],
                    "image/jpeg"));
        }
        startLoading(activity,
                baseAdapter,
                reviewPathList.toArray(new String[0]),
                cacheSize,
                rotateFlag);
    }

    /**
     * Starts loading plain paths, with no rotation applied to any of them.
     */
    public void load(
            Activity activity,
            BaseAdapter baseAdapter,
            String[] paths,
            int cacheSize) {
        startLoading(activity, baseAdapter, paths, cacheSize, null);
    }

    /**
     * Returns without starting anything for a non-positive cacheSize, a null argument or an empty
     * path array. Otherwise it resets the queues, gives every path an empty converted entry, marks
     * the loader running and starts the worker.
     */
    public void startLoading(
            Activity activity,
            BaseAdapter baseAdapter,
            String[] paths,
            int cacheSize,
            ArrayList<Boolean> rotateFlag) {
        if (cacheSize <= 0
                || activity == null
                || paths == null
                || baseAdapter == null
                || paths.length == 0) {
            return;
        }

        // Without flags, one false per path keeps rotations.get(index) in range for every index.
        if (rotateFlag == null) {
            rotations = new ArrayList<Boolean>();
            rotations.clear();
            for (int i = 0; i < paths.length; i++) {
                rotations.add(false);
            }
        } else {
            rotations = rotateFlag;
        }
        this.cacheSize = cacheSize;
        contentResolver = activity.getContentResolver();
        clearAll();
        sourcePaths.clear();
        convertedPaths.clear();
        for (int i = 0; i < paths.length; i++) {
            sourcePaths.add(paths[i]);
            convertedPaths.add("");
        }
        adapter = baseAdapter;
        // Running is set before the task starts, so requests made right after startLoading are
        // queued and served first by loadAll.
        running = true;
        // AsyncTask.execute throws if this task was already started, so each loader serves a
        // single startLoading call. The loader waits for requests until cancelled, so it runs on
        // the thread pool: on the serial executor it would hold back every later task.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Swaps the adapter that receives refreshes, and only while the loader is running.
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        if (running) {
            adapter = baseAdapter;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Whether the task is cancelled or completes, it ends by stopping and emptying the queues
        // and the cache.
        stopAndClear();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        stopAndClear();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the worker starts, so the cache is initialized at cacheSize
        // before any load.
        super.onPreExecute();
        updateCounter = 1;
        cancelled = false;
        imageCache.initialize(cacheSize);
        finished = false;
    }

    /**
     * Runs on the UI thread. A true value always refreshes, while false values are counted and
     * every third one refreshes. Example: from updateCounter 1, two false updates bring it to 3,
     * and the third refreshes and resets it to 1. Updates that arrive after cancellation are
     * dropped.
     */
    @Override
    protected void onProgressUpdate(Boolean... values) {
        if (cancelled) {
            return;
        }
        if (adapter != null) {
            if (updateCounter >= 3 || values[0].booleanValue()) {
                adapter.notifyDataSetChanged();
                updateCounter = 1;
            } else {
                updateCounter = updateCounter + 1;
            }
        }
    }

    /**
     * Reads only the cache and never loads; it returns null when the loader isn't running or the
     * index isn't cached.
     */
    public Bitmap getBitmap(int index) {
        if (!running) {
            return null;
        }
        return imageCache.get(index);
    }

    /**
     * True only after finishLoading, which runs once the cache can't be shrunk further after
     * running out of memory.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Loads on the calling thread when the index isn't cached, without storing the result in the
     * cache. An index at or beyond the path count returns null, and loadBitmap rejects a negative
     * one.
     */
    public Bitmap getOrLoadBitmap(int index) {
        if (sourcePaths.size() < index + 1) {
            return null;
        }
        return loadBitmap(index, true);
    }
}
