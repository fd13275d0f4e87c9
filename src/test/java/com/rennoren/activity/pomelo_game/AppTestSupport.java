package com.rennoren.activity.pomelo_game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.rennoren.activity.pomelo_game.websocket.PomeloClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.Callable;

/** Shared by the job tests: waits for the app's worker threads while the main looper runs, talks to the chat servers, takes and picks pictures. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** A pomelo client, as the chat services make one, once its handshake is done. */
    static PomeloClient connect(String uri) throws Exception {
        PomeloClient client = new PomeloClient(new URI(uri));
        boolean[] up = {false};
        client.setOnHandshakeSuccessHandler((c, json) -> up[0] = true);
        client.connect();
        waitUntil("handshake with " + uri, () -> up[0]);
        return client;
    }

    /** A request on the client's route and its answer. */
    static JSONObject request(PomeloClient client, String route, JSONObject body) throws Exception {
        JSONObject[] reply = {null};
        client.request(route, body.toString(), m -> reply[0] = m.getBodyJson());
        waitUntil(route, () -> reply[0] != null);
        return reply[0];
    }

    /** plays the camera: a new picture in the device's media store */
    static void cameraTakes(String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file = new File(c.moveToFirst() ? c.getString(0) : "");
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff3366cc);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** picks the first pictures of the camera folder in the album the screen opened, and confirms */
    static void pickInAlbum(Intent album, int picks) {
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        ListView folders = screen.findViewById(R.id.lv_bucket);
        waitUntil("the album's folder", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        for (int k = 0; k < picks; k++) ((GridView) screen.findViewById(R.id.gv_album)).performItemClick(null, k, k);
        screen.findViewById(R.id.bt_ok).performClick();
        if (!screen.isFinishing()) fail("the album stays open");
    }
}
