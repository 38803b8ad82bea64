package mobi.rennovik.itag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Mp3Editor open(File f) {
        Intent intent = new Intent().putExtra("filename", f.getPath()).putExtra("albumid", 3).putExtra("audioId", 5);
        ActivityController<Mp3Editor> c = Robolectric.buildActivity(Mp3Editor.class, intent);
        return c.setup().get();
    }

    private String text(Mp3Editor a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTagsAndEmbeddedCover() throws Exception {
        File f = Mp3Files.mp3(tmp.getRoot(), "Song", "Band", "Record", Mp3Files.png(100, 60, Color.RED));
        Mp3Editor a = open(f);
        assertEquals(f.getPath(), text(a, R.id.mp3_filename));
        assertEquals("Song", text(a, R.id.et_song_title));
        assertEquals("Band", text(a, R.id.et_artist));
        assertEquals("Record", text(a, R.id.et_album));
        assertEquals("Jazz", text(a, R.id.et_genre));
        assertEquals("1999", text(a, R.id.et_year));
        assertEquals("7", text(a, R.id.et_tracknum));
        Bitmap cover = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_cover)).getDrawable()).getBitmap();
        assertEquals(240, cover.getWidth());
        assertEquals(Color.RED.getRGB(), cover.getPixel(10, 10));
    }
}
