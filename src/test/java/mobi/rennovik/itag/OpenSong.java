package mobi.rennovik.itag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import host.CoverServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: opens the MP3 given with -Dmp3=FILE in the editor, as the app does when a song is
 * chosen, prints what the screen shows and writes a picture of it to target/mp3-editor.png.
 * Run with: mvn -q test -Dtest=OpenSong -Dmp3=FILE (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenSong {

    @Test
    public void open() throws Exception {
        String mp3 = new File(System.getProperty("mp3")).getAbsolutePath();
        new File("/sdcard").mkdirs(); // the device's storage, where the app caches covers
        CoverServer services = CoverServer.start(); // the cover services the editor's buttons reach
        Intent intent = new Intent().putExtra("filename", mp3).putExtra("albumid", -1).putExtra("audioId", -1);
        Mp3Editor editor = Robolectric.buildActivity(Mp3Editor.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        String[] labels = {"file", "title", "artist", "album", "album artist", "genre", "year", "comment",
                "track", "track total"};
        int[] ids = {R.id.mp3_filename, R.id.et_song_title, R.id.et_artist, R.id.et_album, R.id.et_albumartist,
                R.id.et_genre, R.id.et_year, R.id.et_comment, R.id.et_tracknum, R.id.et_tracktotal};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ": " + ((TextView) editor.findViewById(ids[i])).getText());
        }
        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/mp3-editor.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        services.stop();
    }
}
