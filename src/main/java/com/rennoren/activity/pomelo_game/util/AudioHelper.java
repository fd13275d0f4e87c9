/*
 * Downloads chat audio files to a per-app folder on external storage, using a static pool of three
 * threads shared by all instances. loadBitmapFromNet keeps one download per TalkBean: it cancels
 * that talk's unfinished download, then submits a new one. Each download writes the file, named by
 * talk.getContext(), under the audio folder. For family talks it then marks the talk as loaded,
 * saves it to the database and may broadcast a refresh. The class also builds audio URLs and the
 * audio and crop folder paths.
 */
package com.rennoren.activity.pomelo_game.util;

import android.content.Intent;
import android.os.Environment;

import com.rennoren.activity.pomelo_game.BaiYueApp;
import com.rennoren.activity.pomelo_game.bean.TalkBean;
import com.rennoren.activity.pomelo_game.db.DBTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioHelper {

    /**
     * Keyed by TalkBean, so lookups rely on TalkBean's equals and hashCode; finished tasks stay in
     * the map.
     */
    private static Map<TalkBean, Future<?>> mTaskTags = new LinkedHashMap<TalkBean, Future<?>>();
    private static ExecutorService mThreadPool;

    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Android/data/"+ BaiYueApp.getContext().getPackageName() + "/audio/";

    /**
     * The folder digit is the numeric user id mod 10; for example, user "123" gives 123 % 10 = 3,
     * so the path is ".../disk/3/123/3/" plus the name. A non-numeric id throws
     * NumberFormatException.
     */
    public String getAudioUrlByUserId(String user_id, String AudioName){
        int ui=Integer.valueOf(user_id)%10;
        String url="http://audio.example:8099/disk/"+ui+"/"+user_id+"/3/"+AudioName;
        return url;
    }

    /**
     * Returns false, without throwing, when the rename fails.
     */
    public boolean renameToNewFile(String src, String dest){

        File srcDir = new File(src);
        boolean isOk = srcDir.renameTo(new File(dest));

        return isOk;

    }

    /**
     * Only the first constructor call creates the pool; later instances reuse it.
     */
    public AudioHelper() {
        if (mThreadPool == null) {
            // 创建固定数目的线程池
            mThreadPool = Executors.newFixedThreadPool(3);
        }
    }

    public void loadBitmapFromNet(TalkBean talk, String url) {

        // A future that is already done or cancelled is left alone and simply replaced below.
        Future<?> futrue = mTaskTags.get(talk);
        if (futrue != null && !futrue.isCancelled() && !futrue.isDone()) // 如果不为空并且没有被取消 并且还没有完成才去取消
        {
            System.out.println("取消 任务");
            futrue.cancel(true);
        }

        futrue = mThreadPool.submit(new ImageLoadTask(talk, url));
        mTaskTags.put(talk, futrue);
        System.out.println("标记 任务");

    }

    /**
     * 下载语音文件并保存到本地
     */
    class ImageLoadTask implements Runnable {

        private String mUrl;
        private TalkBean talk;

        public ImageLoadTask(TalkBean talk, String url) {
            this.mUrl = url;
            this.talk=talk;
        }

        @Override
        public void run() {

            HttpURLConnection conn = null;
            try {
                URL urls = new URL(mUrl);
                conn = (HttpURLConnection) urls.openConnection();
                // Both connect and read wait at most 30 seconds before throwing, which the catch
                // below absorbs.
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.connect();


                int code = conn.getResponseCode();
                // Any status other than 200 ends the task without writing a file or touching the
                // database.
                if (200 == code) {
                    InputStream is = conn.getInputStream();
                    byte[] bs = new byte[1024];
                    // Called only so the audio folder gets created; the returned path is not used.
                    getCacheDir();
                    String audioDir =  Environment.getExternalStorageDirectory() + "/Android/data/"+ BaiYueApp.getContext().getPackageName() + "/audio/";
                    File newFile = new File(audioDir, talk.getContext());
                    // Rejects names that resolve outside the audio folder, such as "../x", before
                    // any file is opened.
                    if (!isInsideDir(new File(audioDir), newFile)) {
                        is.close();
                        return;
                    }

                    OutputStream os = new FileOutputStream(newFile);
                    try {
                        int len;
                        while ((len = is.read(bs)) != -1) {
                            os.write(bs, 0, len); // 数据写到文件

                        }
                    } finally {
                        os.close();
                        is.close();
                    }

                    // Only family talks (non-empty clan id) are marked loaded and stored. The
                    // refresh broadcast goes out only when the open chat is the user's clan or
                    // this talk's user.
                    if(!StringUtil.isEmpty(talk.getClan_id())){
                        talk.setLoadok("1");

                        DBTools dbtool = new DBTools(BaiYueApp.getContext());
                        dbtool.addFamilyTalkToDB(talk);
                        if(StringUtil.equalStr(BaiYueApp.nowTalk_id, BaiYueApp.userInfo.getClan_id())||StringUtil.equalStr(BaiYueApp.nowTalk_id, talk.getTalkUserId())){

                            Intent intent = new Intent("com.rennoren.activity.pomelo_socketdemo.RECEIVER");
                            BaiYueApp.getContext().sendBroadcast(intent);
                        }
                    }
                }

            } catch (Exception e) {
                // Errors are printed only; the talk stays unmarked and the connection is still
                // closed below.
                e.printStackTrace();

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as "/a/audio2/x" from matching base
        // "/a/audio/".
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Uses the external audio folder when storage is mounted, else the app cache; creates it if
     * missing.
     */
    private String getCacheDir() {
        String cacheDir;

        String state = Environment.getExternalStorageState();
        //判断是否有SD卡
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //获取sd卡上的语音目录
            cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/"+ BaiYueApp.getContext().getPackageName() + "/audio";
        } else {
            //没有SD卡,app缓存的路径
            cacheDir = BaiYueApp.getContext().getCacheDir() + "/audio";
        }

        File file = new File(cacheDir);

        //没有文件夹,创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    /**
     * Same folder rule as getCacheDir but for "crop"; static, so callers need no instance.
     */
    public static String getCropDir() {
        String cacheDir;

        String state = Environment.getExternalStorageState();
        //判断是否有SD卡
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //获取sd卡上的裁剪目录
            cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/"+ BaiYueApp.getContext().getPackageName() + "/crop";
        } else {
            //没有SD卡,app缓存的路径
            cacheDir = BaiYueApp.getContext().getCacheDir() + "/crop";
        }

        File file = new File(cacheDir);

        //没有文件夹,创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }
}
