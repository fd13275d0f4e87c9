package com.rennoren.activity.pomelo_game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片下载
 */
public class ResourceLoader {

    public static final String PATH_SIGN = "/";
    public static final String PATH_PREFIX_AVATAR = "/sdcard/Xywx/";

    private static final String PATH_SDCARD = "/sdcard";// sdcard目录
    public static final String FILE_NAME_CONNECTOR = "_";//文件名连接符
    public static final String FILE_EXT_AVATAR = ".jpg";

    /**
     * download image from path + imgName and save it as jpeg under place
     *
     * @param path
     * @param place
     * @param imgName
     * @return saved file path, or null if path is empty or no image was loaded
     */
    public String downloadBitmap(String path, String place, String imgName) {
        // Only a non-empty path triggers any work. An empty path returns null without creating a
        // file or directory.
        if (!StringUtil.isEmpty(path)) {
            String filename = nameMaker(place, imgName);
            File f = new File(filename);
            FileOutputStream fOut = null;
            try {
                Bitmap bmp;
                // The URL is plain concatenation, so path must already end with a separator before
                // imgName.
                bmp = getBitmapByUrl(path + imgName);
                if (bmp == null)
                    return null;
                // The output file is opened, creating or truncating it, only after an image was
                // loaded.
                fOut = new FileOutputStream(f);
                // Quality 100 is the JPEG maximum. The image is always saved as JPEG whatever its
                // source format.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * make full name by place
     *
     * @param place
     * @param imgName
     * @return
     */
    public String nameMaker(String place, String imgName) {
        // The directory is PATH_PREFIX_AVATAR + place + "/", for example "/sdcard/Xywx/" + "x" +
        // "/" gives "/sdcard/Xywx/x/".
        String file_path_ = PATH_PREFIX_AVATAR + place + PATH_SIGN;
        mkDir(file_path_);
        return StringUtil.andString(file_path_, imgName);
    }

    /**
     * To judge if sdcard exist，make dir。
     */
    private void mkDir(String file_path_) {
        File sdcard = new File(PATH_SDCARD);
        // Directories are made only when /sdcard exists. Otherwise opening the output stream later
        // throws FileNotFoundException, which downloadBitmap catches.
        if (sdcard.exists()) {
            File file_avatar = new File(file_path_);
            if (!file_avatar.exists()) {
                file_avatar.mkdirs();
            }
        }
    }

    /**
     * 获得网络图片
     *
     * @param urls
     * @return
     * @throws IOException
     */
    public Bitmap getBitmapByUrl(String urls) throws IOException {
        // An empty url returns null without any network access.
        if (StringUtil.isEmpty(urls)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urls);
            URLConnection urlConnection = url.openConnection();
            inputStream = urlConnection.getInputStream();
            // decodeStream returns null when the data is not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw e;
        } finally {
            // Closed in finally so the connection stream is released on every path.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return bitmap;
    }
}
