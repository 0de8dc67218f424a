/*
 * Loads images into ImageView objects in the background, backed by a cache of soft references.
 * display tries the cache first. On a miss it shows a placeholder, records the view in
 * pendingViews and schedules a pass. A message on the loader's own handler starts LoaderThread,
 * which decodes every cache entry in state 0, marks it 2 and posts each finished view back.
 * processPending then retries all pending views from the cache and schedules itself again while
 * any remain. Cache entries are shared by both threads and move from state 0 (waiting) to 1
 * (decoding) to 2 (loaded); init resets everything.
 */
package com.selmevan.geolocationmodifierfree.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.selmevan.geolocationmodifierfree.R;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single shared instance; as Handler.Callback it receives the messages sent to its own handler.
 */
public final class ImageLoader implements Handler.Callback {
    private static final ImageLoader INSTANCE = new ImageLoader();
    
    // 显示图像的回调接口
    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }
    
    /**
     * Checked only on the handler side (display, processPending, result delivery). The loader
     * thread keeps decoding while paused; only showing results waits.
     */
    public boolean paused = false;
    /**
     * Keyed by view, so a view reused for a new path replaces its older request and only the
     * latest one is shown.
     */
    public final ConcurrentHashMap<ImageView, DisplayRequest> pendingViews = new ConcurrentHashMap<ImageView, DisplayRequest>();
    
    private Context appContext = null;
    /**
     * Pixel limits for decoding, set by init; they stay 0 until init reads the resources.
     */
    private int smallSize = 0, mediumSize = 0, largeSize = 0;
    /**
     * True while a processing message is queued, so repeated calls post only one.
     */
    private boolean scheduled = false;
    private LoaderThread loaderThread = null;
    /**
     * Keyed by sizeMode followed by the path. For example, sizeMode 1 and "/a.jpg" give "1/a.jpg",
     * so each size of an image has its own entry.
     */
    private final ConcurrentHashMap<String, CacheEntry> entryCache = new ConcurrentHashMap<String, CacheEntry>();
    /**
     * Created with no explicit Looper, so it is bound to the looper of the thread that initializes
     * this class; its messages come to handleMessage below.
     */
    private final Handler handler = new Handler(this);
    
    private ImageLoader() {
    }
    
    public static ImageLoader getInstance() {
        return INSTANCE;
    }
    
    // 从缓存显示位图，返回 true 表示无需再加载
    private final boolean loadFromCache(ImageView imageView, String imagePath, int loadType, int sizeMode, boolean cropToFit, BitmapCallback callback) {
        CacheEntry entry = entryCache.get(sizeMode + imagePath);
        if (entry == null) {
            // loadType picks the entry class. Type 4 or any unknown type gets no entry: only the
            // placeholder is shown and true is returned, since there is nothing to load.
            switch (loadType) {
                case 2:
                case 3:
                    entry = new BitmapEntry();
                    break;
                case 1:
                    entry = new BitmapEntry();
                    break;
                case 5:
                    entry = new DrawableEntry();
                    break;
            }
            if (entry == null) {
                showPlaceholder(imageView, loadType, cropToFit);
                return true;
            }
            entryCache.put(sizeMode + imagePath, entry);
        } else {
            // A loaded entry whose soft reference the GC has cleared makes showOn return false.
            // The value is then dropped and the image is queued again.
            if (entry.state == 2) {
                if (entry.showOn(imageView, loadType, cropToFit, callback)) {
                    return true;
                } else {
                    entry.setValue(null);
                }
            }
        }
        // Setting state 0, on a new entry or an existing one, makes the next loader pass decode
        // it.
        showPlaceholder(imageView, loadType, cropToFit);
        entry.state = 0;
        return false;
    }
    
    // 解码位图，此方法运行于加载线程
    private static Bitmap decodeBitmap(String imagePath, int maxWidth) {
        if (imagePath == null) {
            return null;
        }
        // Any decoding exception becomes null. A null value leaves the entry with no reference, so
        // showOn keeps showing the placeholder and the file is not retried until the cache is
        // cleared.
        try {
            return BitmapLoader.decodeSampledBitmap(imagePath, maxWidth);
        } catch (Exception e) {
            return null;
        }
    }
    
    // 解码位图，此方法运行于加载线程
    private static Bitmap decodeScaledBitmap(String imagePath, int maxEdge, boolean isVideo) {
        if (imagePath == null) {
            return null;
        }
        try {
            return BitmapLoader.loadThumbnail(imagePath, maxEdge, isVideo);
        } catch (Exception e) {
            return null;
        }
    }
    
    // 显示占位位图
    private static void showPlaceholder(ImageView imageView, int loadType, boolean cropToFit) {
        if (imageView == null) {
            return;
        }
        // With cropToFit the view is left empty instead of showing a type icon.
        if (cropToFit) {
            imageView.setImageDrawable(null);
            return;
        }
        // Placeholders are centered inside. showOn switches to CENTER_CROP once the real image is
        // shown.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        switch (loadType) {
            case 1:
                imageView.setImageResource(R.drawable.j);
                break;
            case 2:
                imageView.setImageResource(R.drawable.t);
                break;
            case 3:
                imageView.setImageResource(R.drawable.l);
                break;
            case 4:
                imageView.setImageResource(R.drawable.x);
                break;
            case 5:
                imageView.setImageResource(R.drawable.s);
                break;
            default:
                imageView.setImageResource(R.drawable.q);
                break;
        }
    }
    
    // 处理待处理的图像视图
    private final void processPending() {
        // While paused the queue is left as it is; unpause schedules it again.
        if (paused) {
            return;
        }
        Iterator<Entry<ImageView, DisplayRequest>> it = pendingViews.entrySet().iterator();
        Entry<ImageView, DisplayRequest> entry;
        ImageView imageView;
        DisplayRequest request;
        while (it.hasNext()) {
            entry = it.next();
            if (entry == null) {
                it.remove();
                continue;
            }
            imageView = entry.getKey();
            if (imageView == null) {
                it.remove();
                continue;
            }
            request = entry.getValue();
            if (request == null || request.path == null) {
                it.remove();
                continue;
            }
            // A view stays pending until its entry is shown or resolved, which lets later passes
            // reach it.
            if (loadFromCache(imageView, request.path, request.loadType, request.sizeMode, request.cropToFit, request.callback)) {
                it.remove();
            }
        }
        // Passes keep being scheduled while any view is pending. Each one goes back through the
        // handler thread, which then sends another decode pass to the loader thread.
        if (!pendingViews.isEmpty()) {
            scheduleProcessing();
        }
    }
    
    // 初始化
    public final void init(Context context) {
        // Stops the old thread and clears its queued messages before the caches are dropped.
        // paused is set only for the duration of the stop. A processing message removed there
        // is no longer pending, so the next display schedules a new one.
        if (loaderThread != null) {
            paused = true;
            loaderThread.quit();
            loaderThread = null;
            paused = false;
        }
        scheduled = false;
        pendingViews.clear();
        entryCache.clear();
        // Holds the application context, which outlives any one activity; app icons are loaded
        // with it.
        appContext = context.getApplicationContext();
        // With no application context the size limits keep their earlier values (0 on the first
        // call).
        if (appContext == null) {
            return;
        }
        // Each limit is capped. For example, a dimension of 300 px gives smallSize 240.
        smallSize = Math.min(appContext.getResources().getDimensionPixelSize(R.dimen.c), 240);
        mediumSize = Math.min(appContext.getResources().getDimensionPixelSize(R.dimen.v), 480);
        largeSize = Math.min(appContext.getResources().getDimensionPixelSize(R.dimen.e), 2000);
        // getTotalMemory is read as bytes and turned into MB. Under 1000 MB the large limit drops
        // by a fifth, for example 2000 to 1600.
        if (SystemUtils.getTotalMemory(appContext) / 1024L / 1024L < 1000L) {
            largeSize = largeSize * 4 / 5;
        }
    }
    
    // 显示位图，缓存不可用时加入待处理队列
    public final boolean display(ImageView imageView, String imagePath, int sizeMode, boolean cropToFit, BitmapCallback callback) {
        // Returns true without touching the view, as if nothing needs loading.
        if (imageView == null || imagePath == null) {
            return true;
        }
        // Only loadType 1 is ever used here; DisplayRequest also fixes it to 1.
        boolean result = loadFromCache(imageView, imagePath, 1, sizeMode, cropToFit, callback);
        if (result) {
            pendingViews.remove(imageView);
        } else {
            pendingViews.put(imageView, new DisplayRequest(imagePath, sizeMode, cropToFit, callback));
            // When paused no pass is queued; unpause schedules one for everything pending.
            if (!paused) {
                scheduleProcessing();
            }
        }
        return result;
    }
    
    // 暂停加载，列表滚动时调用
    public final void pause() {
        paused = true;
    }
    
    // 恢复加载，并安排处理等待中的视图
    public final void unpause() {
        paused = false;
        if (!pendingViews.isEmpty()) {
            scheduleProcessing();
        }
    }
    
    // 安排处理
    public final void scheduleProcessing() {
        // Extra calls are merged until handleMessage clears the flag.
        if (scheduled) {
            return;
        }
        scheduled = true;
        // A zero delay still posts the message, so it runs after the current work on that looper.
        handler.sendEmptyMessageDelayed(80050201, 0L);
    }
    
    // 处理消息
    @Override
    public final boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case 80050201:
                // Cleared first, so display calls made after this point can schedule the next
                // pass.
                scheduled = false;
                if (loaderThread == null) {
                    loaderThread = new LoaderThread();
                    loaderThread.start();
                }
                // HandlerThread.getLooper blocks until the started thread has its looper, so the
                // handler can be made right after start.
                if (loaderThread.handler == null) {
                    loaderThread.handler = new Handler(loaderThread.getLooper(), loaderThread);
                }
                // The loader's handleMessage ignores the message code; any message starts one full
                // pass.
                loaderThread.handler.sendEmptyMessageDelayed(80050200, 0L);
                return true;
            case 80050202:
                processPending();
                return true;
            case 80050203:
                Object object = msg.obj;
                // A result that arrives while paused is dropped. The view stays pending and is
                // shown by processPending after unpause.
                if (paused) {
                    return true;
                }
                // msg.obj is the map entry that the loader thread sent back. Its value is the
                // request as it stood then, so the view's current request is looked up again.
                if (!(object instanceof Map.Entry)) {
                    return true;
                }
                @SuppressWarnings("unchecked")
                Entry<ImageView, DisplayRequest> entry = (Entry<ImageView, DisplayRequest>)object;
                ImageView imageView = entry.getKey();
                if (imageView == null) {
                    return true;
                }
                DisplayRequest request = pendingViews.get(imageView);
                if (request == null) {
                    return true;
                }
                if (loadFromCache(imageView, request.path, request.loadType, request.sizeMode, request.cropToFit, request.callback)) {
                    pendingViews.remove(imageView);
                }
                return true;
        }
        return false;
    }
    
    // 加载线程
    final class LoaderThread extends HandlerThread implements Handler.Callback {
        Handler handler = null;
        
        public LoaderThread() {
            super(new String(new char[] { 'T', 'H', 'R', 'E', 'A', 'D', '_', 'S', 'A', 'M', 'P', 'L', 'E', 'D', 'E', 'V', '_', 'D', 'T' }));
        }
        
        // 处理消息
        @Override
        public final boolean handleMessage(Message msg) {
            Bitmap bitmap = null;
            CacheEntry entry;
            DisplayRequest request;
            // Runs on the loader thread. Iteration over the ConcurrentHashMap is weakly
            // consistent, so views added during a pass may or may not be seen.
            for (Entry<ImageView, DisplayRequest> pending : pendingViews.entrySet()) {
                if (pending == null) {
                    continue;
                }
                request = pending.getValue();
                if (request == null || request.path == null) {
                    continue;
                }
                entry = entryCache.get(request.sizeMode + request.path);
                if (entry == null) {
                    continue;
                }
                // Only waiting entries are decoded, so several views sharing one key cause a
                // single decode.
                if (entry.state != 0) {
                    continue;
                }
                entry.state = 1;
                switch (request.loadType) {
                    case 1:
                        // sizeMode 2 uses largeSize, 1 uses mediumSize and any other value uses
                        // smallSize.
                        bitmap = decodeBitmap(request.path, request.sizeMode == 2 ? largeSize : (request.sizeMode == 1 ? mediumSize : smallSize));
                        entry.setValue(bitmap);
                        break;
                    case 2:
                        // Thumbnails have no large size: sizeMode 1 uses mediumSize and any other
                        // value uses smallSize.
                        bitmap = decodeScaledBitmap(request.path, request.sizeMode == 1 ? mediumSize : smallSize, false);
                        entry.setValue(bitmap);
                        break;
                    case 3:
                        bitmap = decodeScaledBitmap(request.path, request.sizeMode == 1 ? mediumSize : smallSize, true);
                        entry.setValue(bitmap);
                        break;
                    case 5:
                        Drawable drawable = null;
                        Context context = appContext;
                        if (context != null) {
                            // Before init has set a context, nothing is loaded and a null value is
                            // stored.
                            drawable = BitmapLoader.loadAppIcon(context, request.path);
                        }
                        entry.setValue(drawable);
                        break;
                }
                // State 2 is set even for a null value, so the placeholder stays and the entry is
                // not decoded again.
                entry.state = 2;
                Message m = ImageLoader.this.handler.obtainMessage(80050203);
                // The map entry itself is sent. The receiving side looks up the view's current
                // request rather than trusting this one.
                m.obj = pending;
                ImageLoader.this.handler.sendMessageDelayed(m, 0L);
            }
            // After the pass, processPending retries all remaining views on the loader's own
            // handler thread.
            ImageLoader.this.handler.sendEmptyMessageDelayed(80050202, 0L);
            return true;
        }
        
        // 退出
        @Override
        public final boolean quit() {
            // Clears both queues, including any scheduled pass or pending result, before the
            // looper stops.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            ImageLoader.this.handler.removeCallbacksAndMessages(null);
            return super.quit();
        }
    }
    
    // 缓存条目
    abstract static class CacheEntry {
        /**
         * 0 = waiting to be decoded, 1 = decoding, 2 = value set. It is written from both the
         * handler thread and the loader thread.
         */
        int state = 0;
        
        public abstract void setValue(Object value);
        public abstract boolean showOn(ImageView imageView, int loadType, boolean cropToFit, BitmapCallback callback);
    }
    
    // Drawable 图像条目
    static final class DrawableEntry extends CacheEntry {
        private SoftReference<Drawable> drawableRef = null;
        
        @Override
        public final void setValue(Object value) {
            // Any non-Drawable value, null included, leaves no reference; showOn reads that as a
            // finished load with no image.
            drawableRef = (value instanceof Drawable) ? new SoftReference<Drawable>((Drawable)value) : null;
        }
        
        @Override
        public final boolean showOn(ImageView imageView, int loadType, boolean cropToFit, BitmapCallback callback) {
            // True means the caller has nothing more to do for this view.
            if (imageView == null) {
                return true;
            }
            Drawable image = null;
            if (drawableRef == null) {
                showPlaceholder(imageView, loadType, cropToFit);
                return true;
            }
            image = drawableRef.get();
            // The GC cleared the drawable. False tells loadFromCache to drop the value and load
            // again.
            if (image == null) {
                return false;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(image);
            return true;
        }
    }
    
    // 位图图像条目
    static final class BitmapEntry extends CacheEntry {
        private SoftReference<Bitmap> bitmapRef = null;
        
        @Override
        public final void setValue(Object value) {
            bitmapRef = (value instanceof Bitmap) ? new SoftReference<Bitmap>((Bitmap)value) : null;
        }
        
        @Override
        public final boolean showOn(ImageView imageView, int loadType, boolean cropToFit, BitmapCallback callback) {
            if (imageView == null) {
                return true;
            }
            Bitmap image = null;
            if (bitmapRef == null) {
                showPlaceholder(imageView, loadType, cropToFit);
                return true;
            }
            image = bitmapRef.get();
            if (image == null) {
                return false;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(image);
            // Only bitmap entries report to the callback; DrawableEntry ignores it.
            if (callback != null) {
                callback.onLoaded(image);
            }
            return true;
        }
    }
    
    // 显示请求
    static final class DisplayRequest {
        public final String path;
        public final int loadType;
        public final int sizeMode;
        public final boolean cropToFit;
        public final BitmapCallback callback;
        
        public DisplayRequest(String imagePath, int sizeMode, boolean cropToFit, BitmapCallback callback) {
            this.path = imagePath;
            // Every request made here uses loadType 1, whatever image it names.
            this.loadType = 1;
            this.sizeMode = sizeMode;
            this.cropToFit = cropToFit;
            this.callback = callback;
        }
    }
}
