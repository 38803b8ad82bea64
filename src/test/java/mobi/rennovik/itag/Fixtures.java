/*
 * Builds the test inputs for the editor tests. mp3 writes raw silent frames and then, when a title
 * is given, adds a tag through jaudiotagger. png draws a solid-colour picture with AWT and encodes
 * it. editor starts Mp3Editor with the extras the app would pass. waitFor repeatedly runs the main
 * looper's queued work so that results posted from background threads reach the UI before a test
 * checks them.
 */
package mobi.rennovik.itag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Small MP3 files and pictures made for the tests, and a wait for background work. */
final class Fixtures {

    /** A file of a few silent MPEG-1 Layer III frames, with the given tags when title is not null. */
    static File mp3(File dir, String title, String artist, String album, byte[] art) throws Exception {
        // Created inside the given folder, so the test's TemporaryFolder removes it afterwards.
        File f = File.createTempFile("song", ".mp3", dir);
        byte[] frame = new byte[417]; // 128 kbit/s, 44.1 kHz, no padding
        // Only the four header bytes are set; the rest of each frame stays zero.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Twenty identical frames give the tag reader a valid stream to parse.
            for (int i = 0; i < 20; i++) out.write(frame);
        }
        // With a null title no tag is written at all, which is how the tests get an untagged file.
        if (title != null) {
            AudioFile af = AudioFileIO.read(f);
            // The raw file has no tag yet, so a default one is created.
            Tag tag = af.getTagOrCreateDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            tag.setField(FieldKey.GENRE, "Jazz");
            tag.setField(FieldKey.YEAR, "1999");
            tag.setField(FieldKey.TRACK, "7");
            if (art != null) {
                Artwork aw = new AndroidArtwork();
                aw.setBinaryData(art);
                aw.setMimeType("image/png");
                aw.setPictureType(3);
                tag.addField(aw);
            }
            af.setTag(tag);
            // commit writes the tag back into the file on disk.
            af.commit();
        }
        return f;
    }

    /** A PNG of one solid colour. */
    static byte[] png(int w, int h, Color color) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so the pixels read back are fully opaque in the
        // chosen colour.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static File pngFile(File dir, int w, int h, Color color) throws IOException {
        File f = File.createTempFile("pic", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png(w, h, color));
        }
        return f;
    }

    /** The editor on f, started with the extras the app gives it. */
    static ActivityController<Mp3Editor> editor(File f) {
        // Album id 3 is what the save test expects in the media-store calls.
        Intent intent = new Intent().putExtra("filename", f.getPath()).putExtra("albumid", 3).putExtra("audioId", 5);
        // setup runs the activity through create, start and resume, so its views are already
        // filled when the controller is returned.
        return Robolectric.buildActivity(Mp3Editor.class, intent).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Bitmap cover(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_cover)).getDrawable()).getBitmap();
    }

    /** Lets background work post back to the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds with a 20 ms sleep give background work about 20 seconds before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            // Runs the work queued on the main looper before checking, so results posted from
            // background threads are applied first.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("background work did not finish");
    }

    private Fixtures() {
    }
}
