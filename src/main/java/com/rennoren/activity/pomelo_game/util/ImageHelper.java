/*
 * Loads network images into ImageViews through a three-step lookup: an in-memory LruCache keyed by
 * URL, then a file in a storage cache directory named from an md5 of the URL, then an HTTP
 * download on a shared three-thread pool. The cache, Handler, pool and per-view task map are
 * static, so every instance shares them, and whichever constructor runs first creates them. A
 * finished download stores the bitmap in both caches, then posts to the Handler and re-runs
 * display or bgdisplay, which now hits the memory cache and applies rounding and optional square
 * cropping. Static helpers build the image URLs from ids.
 */
package com.rennoren.activity.pomelo_game.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.rennoren.activity.pomelo_game.BaiYueApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片加载
 */
public class ImageHelper {

    /**
     * Shared by all instances and fixed at three threads, so at most three downloads run at once
     * and later ones queue.
     */
    private static ExecutorService mThreadPool;// 线程池, 处理耗时操作

    /**
     * Sizes come from sizeOf in bytes, so the cap set in the constructors is a byte budget.
     */
    private static LruCache<String, Bitmap> mCache;// LruCache缓存
    /**
     * new Handler() binds to the Looper of the thread that runs the first constructor, and
     * ImageLoadTask posts its view updates through it, so that thread must be the UI thread.
     */
    private static Handler mHandler;// 用于发消息给主线程
    private Context mContext;// 上下文
    /**
     * Holds each ImageView's latest download Future; loadBitmapFromNet cancels the previous one,
     * and the posted callbacks compare against it so an outdated download cannot overwrite a newer
     * image.
     */
    private static Map<ImageView, Future<?>> mTaskTags = new LinkedHashMap<ImageView, Future<?>>(); // 任务存储map
    /**
     * When true, each displayed bitmap is cut to a centred square whose side is its shorter edge.
     */
    private boolean isNeedCrop = false;
    /**
     * One-shot flag: the next display or bgdisplay skips both caches and downloads, then clears
     * it.
     */
    private boolean isNeedUpdate = false;
    /**
     * When true, cached files are decoded through Bimp.revitionImageSize instead of
     * BitmapFactory.decodeFile.
     */
    private boolean isNeedChangeSzie = false;
    /**
     * Used as both the x and y corner radius; 0, which the last constructor leaves in place, gives
     * square corners.
     */
    private float roundPx;//图片圆角像素
    /**
     * Picks the cache subdirectory: 0 maps loastpath to "icon", any other value to "pic".
     */
    private int type;//0 头像 1 一般图片
    /**
     * Subdirectory name read by getCacheDir; reset from type before each lookup so reads and
     * writes use the same folder.
     */
    private String loastpath = "icon";
    /**
     * Set by display (false) or bgdisplay (true) and copied into each task, so the redraw after a
     * download uses the same mode.
     */
    private boolean isBgLoad = false;

    /**
     * Creates the shared cache, Handler and pool only if they are still null, so later instances
     * reuse them.
     */
    public ImageHelper(Context context, float roundPx, int type) {
        mContext = context;
        this.roundPx = roundPx;
        this.type = type;
        if (mCache == null) {//init
            // freeMemory reports bytes currently free in the heap; a quarter becomes the cache
            // budget, e.g. 16 MB free gives a 4 MB cache.
            int maxSize = (int) (Runtime.getRuntime().freeMemory() / 4);
            // LruCache rejects a max size of zero or less, so the budget is clamped to 1.
            if (maxSize == 0) maxSize = 1;
            mCache = new LruCache<String, Bitmap>(maxSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes per row times rows, e.g. a 100x100 ARGB_8888 bitmap counts 400 x 100 =
                    // 40,000 bytes.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        if (mHandler == null) {//init
            mHandler = new Handler();
        }
        if(mThreadPool == null){//init
            mThreadPool = Executors.newFixedThreadPool(3);//限定线程池数量为3
        }
    }

    /**
     * Same shared setup as the first constructor, plus the crop flag.
     */
    public ImageHelper(Context context, float roundPx, int type, boolean isNeedCrop) {
        mContext = context;
        this.roundPx = roundPx;
        this.isNeedCrop = isNeedCrop;
        this.type = type;
        if (mCache == null) {//init
            int maxSize = (int) (Runtime.getRuntime().freeMemory() / 4);
            if (maxSize == 0) maxSize = 1;
            mCache = new LruCache<String, Bitmap>(maxSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        if (mHandler == null) {//init
            mHandler = new Handler();
        }
        if(mThreadPool == null){//init
            mThreadPool = Executors.newFixedThreadPool(3);//限定线程池数量为3
        }
    }

    /**
     * type stays 0 here, so this instance always uses the "icon" folder; isNeedUpdate forces one
     * fresh download.
     */
    public ImageHelper(Context context, float roundPx, boolean isNeedUpdate) {
        mContext = context;
        this.roundPx = roundPx;
        this.isNeedUpdate = isNeedUpdate;
        if (mCache == null) {//init
            int maxSize = (int) (Runtime.getRuntime().freeMemory() / 4);
            if (maxSize == 0) maxSize = 1;
            mCache = new LruCache<String, Bitmap>(maxSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        if (mHandler == null) {//init
            mHandler = new Handler();
        }
        if(mThreadPool == null){//init
            mThreadPool = Executors.newFixedThreadPool(3);//限定线程池数量为3
        }
    }

    /**
     * roundPx stays 0 here, so rounding yields square corners; the resize flag switches file
     * decoding to Bimp.
     */
    public ImageHelper(Context context, int type, boolean isNeedChangeSzie) {
        mContext = context;
        this.type = type;
        this.isNeedChangeSzie = isNeedChangeSzie;

        if (mCache == null) {//init
            int maxSize = (int) (Runtime.getRuntime().freeMemory() / 4);
            if (maxSize == 0) maxSize = 1;
            mCache = new LruCache<String, Bitmap>(maxSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
        if (mHandler == null) {//init
            mHandler = new Handler();
        }
        if(mThreadPool == null){//init
            mThreadPool = Executors.newFixedThreadPool(3);//限定线程池数量为3
        }
    }

    /** 获取图片URL
     *
     *user_id 会员ID，img_name 图片名称
     **/
    public static String getImageUrl(String user_id, String img_name){
        String url = "";
        // An empty id yields an empty string, which display and bgdisplay treat as nothing to
        // load.
        if (StringUtil.isEmpty(user_id)) { return url;}
        // Integer.valueOf throws NumberFormatException for a non-numeric id; the last digit picks
        // the shard folder, e.g. "12345" gives 5.
        int id = Integer.valueOf(user_id) % 10;
        url = "http://images.example:8099/disk/" + id + "/" + user_id + "/4/" + img_name;
        return url;
    }

    /** 获取相册图片URL
     *
     *user_id 会员ID，photo_name 图片名称
     **/
    public static String getPhotoUrl(String user_id, String photo_name){
        String url = "";
        if (StringUtil.isEmpty(user_id)) { return url;}
        int id = Integer.valueOf(user_id) % 10;
        url = "http://images.example:8099/disk/" + id + "/" + user_id + "/1/" + photo_name;
        return url;
    }

    /** 获取娃娃图片URL
     *
     *doll_img 图片名称
     **/
    public static String getDollImg(String doll_img){
        String url = "";
        // Doll images sit in one flat folder, with no shard digit.
        if (StringUtil.isEmpty(doll_img)) { return url;}
        url = "http://images.example:8099/doll/" + doll_img;
        return url;
    }

    /** 获取游戏图标URL
     *
     *game_id 游戏ID
     **/
    public static String getGameIconUrl(String game_id){
        String url = "";
        if (StringUtil.isEmpty(game_id)) { return url;}
        // The file name repeats the game id, e.g. id 7 gives folder 7 and file 7.jpg.
        url = "http://images.example:8099/game/" + game_id + "/" + game_id + ".jpg";
        return url;
    }

    /** 获取游戏横版图标URL
     *
     *game_id 游戏ID
     **/
    public static String getGameHIconUrl(String game_id){
        String url = "";
        if (StringUtil.isEmpty(game_id)) { return url;}
        // Same folder as getGameIconUrl, but the file name carries an "h" prefix.
        url = "http://images.example:8099/game/" + game_id + "/h" + game_id + ".jpg";
        return url;
    }

    /**
     * 获取用户图像
     * @param user_id
     * @return
     */
    public static String getUserHeadImageUrlByUserId(String user_id) {
        String url = "";
        if (StringUtil.isEmpty(user_id)) return url;
        int id = Integer.valueOf(user_id) % 10;
        // The "s"-prefixed name sets this file apart from getUserBigHeadImageUrlByUserId, which
        // uses the bare id.
        url = "http://images.example:8099/disk/" + id + "/" + user_id + "/s" + user_id + ".jpg";
        return url;
    }

    /**
     * 获取家族图像
     * @param clan_id
     * @return
     */
    public static String getClanImageUrlByUserId(String clan_id) {
        String url = "";
        if (StringUtil.isEmpty(clan_id)) return url;
        // Clan images sit in a per-clan folder without the shard digit used for user images.
        url = "http://images.example:8099/clan/" + clan_id + "/s" + clan_id + ".jpg";
        return url;
    }

    /**
     * 获取礼物图像
     * @param gift_id
     * @return
     */
    public static String getGiftImageUrlByUserId(String gift_id) {
        String url = "";
        if (StringUtil.isEmpty(gift_id)) return url;
        url = "http://images.example:8099/gift/" + gift_id + ".png";
        return url;
    }
    /**
     * 获取用户大图
     * @param user_id
     * @return
     */
    public static String getUserBigHeadImageUrlByUserId(String user_id) {
        String url = "";
        if (StringUtil.isEmpty(user_id)) return url;
        // Same shard rule as the other user URLs: id mod 10 picks the folder.
        int id = Integer.valueOf(user_id) % 10;
        url = "http://images.example:8099/disk/" + id + "/" + user_id + "/" + user_id + ".jpg";
        return url;
    }

    /**
     * 加载网络图片, 首先判断内存, 其次判断sdcard, 最后下载网络数据
     * @param iv
     * @param url
     */
    public void display(ImageView iv, String url) {
        // An empty or null URL returns early, leaving whatever the view already shows.
        if (StringUtil.isEmpty(url)) return;
        // Marks this as a foreground load, so a download started below redraws with
        // setImageBitmap.
        isBgLoad = false;
        if (type == 0) {
            loastpath = "icon";
        }else {
            loastpath = "pic";
        }
        // Forced refresh skips both caches; the flag clears after the task is queued, so only this
        // call is forced.
        if (isNeedUpdate == true) {//强制更新
            loadBitmapFromNet(iv, url);
            isNeedUpdate = false;
        }else {
            Bitmap bitmap = mCache.get(url);
            if(bitmap != null){// 1. 判断mCache中是否有缓存
                // Drops the view's entry so an older download still running for this view finds no
                // matching Future and won't replace this image.
                mTaskTags.remove(iv);
                // Rounding draws into a new bitmap, so the cached bitmap is never handed to
                // centerSquareScaleBitmap, which may recycle its input.
                bitmap = getRoundedCornerBitmap(bitmap);
                if (isNeedCrop == true) {
                    // The side is the shorter edge, e.g. a 300x200 bitmap gives side 200 and the
                    // crop keeps columns 50 to 250.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = centerSquareScaleBitmap(bitmap, bitmap.getHeight());
                    }else {
                        bitmap = centerSquareScaleBitmap(bitmap, bitmap.getWidth());
                    }
                }
                iv.setImageBitmap(bitmap);
                return;
            }else {
                // A hit from disk is also put into the memory cache by loadBitmapFromLocal.
                bitmap = loadBitmapFromLocal(url);
                if(bitmap != null){// 2. 判断sdcard中是否有缓存
                    mTaskTags.remove(iv);
                    bitmap = getRoundedCornerBitmap(bitmap);
                    if (isNeedCrop == true) {
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = centerSquareScaleBitmap(bitmap, bitmap.getHeight());
                        }else {
                            bitmap = centerSquareScaleBitmap(bitmap, bitmap.getWidth());
                        }
                    }
                    iv.setImageBitmap(bitmap);
                    return;
                }else {
                    // The view keeps its current content until the download's posted callback
                    // calls display again.
                    loadBitmapFromNet(iv, url);// 3. 加载网络数据
                }
            }
        }
    }

    /**
     * setBackground only exists from API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bgdisplay(ImageView iv, String url) {
        if (StringUtil.isEmpty(url)) return;
        // Marks a background load so the task's redraw calls bgdisplay rather than display.
        isBgLoad = true;
        if (type == 0) {
            loastpath = "icon";
        }else {
            loastpath = "pic";
        }
        if (isNeedUpdate == true) {//强制更新
            loadBitmapFromNet(iv, url);
            isNeedUpdate = false;
        }else {
            Bitmap bitmap = mCache.get(url);
            if(bitmap != null){// 1. 判断mCache中是否有缓存
                mTaskTags.remove(iv);
                bitmap = getRoundedCornerBitmap(bitmap);
                if (isNeedCrop == true) {
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = centerSquareScaleBitmap(bitmap, bitmap.getHeight());
                    }else {
                        bitmap = centerSquareScaleBitmap(bitmap, bitmap.getWidth());
                    }
                }
                // Sets the bitmap as the view's background, leaving its foreground image
                // untouched.
                iv.setBackground(new BitmapDrawable(bitmap));// 作为背景显示
                return;
            }else {
                bitmap = loadBitmapFromLocal(url);
                if(bitmap != null){// 2. 判断sdcard中是否有缓存
                    mTaskTags.remove(iv);
                    bitmap = getRoundedCornerBitmap(bitmap);
                    if (isNeedCrop == true) {
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = centerSquareScaleBitmap(bitmap, bitmap.getHeight());
                        }else {
                            bitmap = centerSquareScaleBitmap(bitmap, bitmap.getWidth());
                        }
                    }
                    Drawable draw=new BitmapDrawable(bitmap);// 作为背景显示
                    iv.setBackground(draw);
                    return;
                }else {
                    loadBitmapFromNet(iv, url);// 3. 加载网络数据
                }
            }
        }
    }

    /**
     * 从网络加载图片, 判断线程池中是否正在加载相同任务
     * @param iv
     * @param url
     */
    private void loadBitmapFromNet(ImageView iv, String url) {

        // Only the latest Future per view is kept, so a view reused in a list cancels its previous
        // request here.
        Future<?> futrue = mTaskTags.get(iv);// 需要tag标记，检测是否有相同任务
        // 该ImageView已有未完成的任务时, 先取消
        if ((futrue != null) && !futrue.isCancelled() && !futrue.isDone()) {
            System.out.println("取消 任务");
            // true interrupts the worker thread if the task has already started.
            futrue.cancel(true);// true: 如果任务正在执行, 则强制打断
        }

        ImageLoadTask task = new ImageLoadTask(iv, url);
        // Copied now because isBgLoad is instance state that a later call may change before the
        // task runs.
        task.mBackground = isBgLoad;
        futrue = mThreadPool.submit(task);// 提交任务
        // The task compares this Future with the map entry in its callbacks to tell whether it is
        // still the view's current request.
        task.mFuture = futrue;
        // Replaces any older entry for the same view.
        mTaskTags.put(iv, futrue);// 将任务标记在tag中
        System.out.println("标记 任务");
    }

    /**
     * 将bitmap 转换成 圆角的bitmap对象
     * @return
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = this.roundPx;

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so only the rounded rectangle gets alpha.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this shape matters for SRC_IN; the red is never visible.
        paint.setColor(Color.RED);// 红色
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN: 只在圆角矩形区域内绘制原图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source pixels survive only where the rounded rectangle set alpha, which clips the image
        // to rounded corners.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is left intact; the caller gets a separate copy.
        return output;
    }

    /**
     * 从本地加载图片
     * @param url 根据url 作唯一识别id
     * @return bitmap
     */
    public Bitmap loadBitmapFromLocal(String url) {
        // loastpath must match the write path before getCacheDir builds the folder.
        if (type == 0) {
            loastpath = "icon";
        }else {
            loastpath = "pic";
        }
        try {
            // Hashing the URL gives the same file name here and in write2Local, so a download is
            // found again later.
            String fileName = BaiYueApp.md5(url);// 将url 转换成 md5 作为文件名
            File file = new File(getCacheDir(), fileName);
            if (file.exists()) {
                Bitmap bitmap = null;
                if (isNeedChangeSzie == true) {
                    try {
                        // On IOException the bitmap stays null and falls through to the put below.
                        bitmap = Bimp.revitionImageSize(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                // LruCache.put throws NullPointerException for a null value, so a file that fails
                // to decode ends in the catch and the method returns null.
                mCache.put(url, bitmap);// 从sdcard中获取到后, 同时存储在mCache缓存中
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将网络数据写入到sdcard
     * @param url
     * @param bitmap
     */
    private void write2Local(String url, Bitmap bitmap) {
        FileOutputStream fos = null;

        try {
            String fileName = BaiYueApp.md5(url);// 保证了url的唯一性
            File file = new File(getCacheDir(), fileName);
            // Opening the stream overwrites any older file for the same URL.
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; a null bitmap throws here
            // and the catch logs it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream even when compress failed, so the file handle is not held open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取缓存目录, 优先使用sdcard
     */
    private String getCacheDir() {
        // Uses external storage only while it is mounted, otherwise the app's internal cache
        // directory.
        String state = Environment.getExternalStorageState();
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Results in <external>/Android/data/<package>/<loastpath>.
            dir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + mContext.getPackageName() + "/" + loastpath);
        } else {
            dir = new File(mContext.getCacheDir(), "/" + loastpath);
        }
        if (!dir.exists()) {
            // If creating the folder fails, the later FileOutputStream throws and write2Local logs
            // the error.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 多线程网络访问加载图片
     *
     */
    class ImageLoadTask implements Runnable{

        private String mUrl;
        private ImageView iv;
        /**
         * Set by loadBitmapFromNet after submit; matched against mTaskTags to spot outdated
         * results.
         */
        Future<?> mFuture;
        /**
         * Chooses between bgdisplay and display when the posted callback redraws.
         */
        boolean mBackground;
        public ImageLoadTask(ImageView iv, String url) {
            this.mUrl = url;
            this.iv = iv;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                // Connect and read each time out after 30 seconds, raising an exception handled
                // below.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.connect();
                int code = conn.getResponseCode();
                // Only status 200 is decoded; any other code just runs the finally cleanup.
                if (200 == code) {
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // If decodeStream returned null, write2Local logs a failure and mCache.put
                    // throws, so no redraw is posted.
                    write2Local(mUrl, bitmap);// 将数据写入到sdcard
                    mCache.put(mUrl, bitmap);// 写入到mCache缓存

                    // 在主线程中刷新UI
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer request or a cache hit has replaced or removed this view's
                            // entry, so this result is dropped.
                            if (mTaskTags.get(iv) != mFuture) return;
                            // 为了保证在显示时, 使用正确的加载出来的图片, 需要重新display
                            if (mBackground) bgdisplay(iv, mUrl); else display(iv, mUrl);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
                // Posted after the success callback, and the Handler runs posts in order, so
                // cleanup never beats the redraw check.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the entry only if it still belongs to this task, so a newer
                        // request for the view stays tracked.
                        if (mTaskTags.get(iv) == mFuture) mTaskTags.remove(iv);
                    }
                });
            }
        }
    }

    /**
     * 截取中间为 正方形的Bitmap
     *
     * @param bitmap
     * @param desiredWidth
     *          正方形宽度
     * @return
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int desiredWidth) {
        // Null input or a non-positive side returns null.
        if (null == bitmap || desiredWidth <= 0) {
            return null;
        }
        Bitmap result = null;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();
        // A bitmap smaller than the square on either edge is returned unscaled.
        if (widthOrg < desiredWidth || heightOrg < desiredWidth) {
            result = bitmap;
        } else {
            // 压缩到一个最小长度是desiredWidth的bitmap
            int longerEdge = desiredWidth * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : desiredWidth;
            int scaledHeight = widthOrg > heightOrg ? desiredWidth : longerEdge;
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                // The input is recycled once a distinct scaled copy exists, so callers must not
                // use it afterwards.
                if (scaledBitmap != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            } catch (Exception e) {
                // result is still null at this point, so a failed scale returns null.
                return result;
            }
            // 从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - desiredWidth) / 2;
            int yTopLeft = (scaledHeight - desiredWidth) / 2;
            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, desiredWidth, desiredWidth);
                // Frees the intermediate scaled bitmap unless createBitmap returned that same
                // object.
                if (result != scaledBitmap) scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }
}
