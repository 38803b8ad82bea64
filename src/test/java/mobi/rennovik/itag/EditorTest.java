/*
 * Robolectric tests of the tag editor on real MP3 files built by Fixtures. A FakeMediaStore is
 * registered as the "media" provider before each test, so the editor's media-store reads, deletes
 * and inserts can be set up and checked. The tests cover loading tags and artwork, the two cover
 * fallbacks, saving each field, clearing fields and the cover, picking a gallery picture, rotation
 * and the ad banner. Saving runs in the background, which is why the save helper waits for the
 * result dialog.
 */
package mobi.rennovik.itag;

import static mobi.rennovik.itag.Fixtures.text;
import static mobi.rennovik.itag.Fixtures.cover;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.awt.Color;
import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FakeMediaStore media;
    private ActivityController<Mp3Editor> controller;

    @Before
    public void setUp() {
        // A fresh provider is registered before each test, so its recorded deletes and inserts
        // start empty.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    private Mp3Editor open(File f) {
        // The controller is kept so that rotationKeepsEditedValues can send a configuration change
        // to the same activity.
        controller = Fixtures.editor(f);
        return controller.get();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Saves and waits for the result dialog. */
    private static AlertDialog save(Activity a) throws InterruptedException {
        click(a, R.id.btn_save);
        // Saving first shows a ProgressDialog; once the latest dialog is any other kind, the
        // result dialog is up.
        Fixtures.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Tag tagOf(File f) throws Exception {
        return AudioFileIO.read(f).getTag();
    }

    @Test
    public void opensTagsAndEmbeddedCover() throws Exception {
        File f = Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", Fixtures.png(100, 60, Color.RED));
        Mp3Editor a = open(f);
        assertEquals(f.getPath(), text(a, R.id.mp3_filename));
        assertEquals("Song", text(a, R.id.et_song_title));
        assertEquals("Band", text(a, R.id.et_artist));
        assertEquals("Record", text(a, R.id.et_album));
        // Fixtures always writes genre Jazz, year 1999 and track 7 when it tags a file, and never
        // a track total, so the total field stays empty.
        assertEquals("Jazz", text(a, R.id.et_genre));
        assertEquals("1999", text(a, R.id.et_year));
        assertEquals("7", text(a, R.id.et_tracknum));
        assertEquals("", text(a, R.id.et_tracktotal));
        // A 100x60 embedded picture is expected to be shown as a 240x240 bitmap.
        assertEquals(240, cover(a).getWidth());
        assertEquals(240, cover(a).getHeight());
        assertEquals(Color.RED.getRGB(), cover(a).getPixel(10, 10));
    }

    @Test
    public void coverFallsBackToMediaStoreThenToPlaceholder() throws Exception {
        // No tag and no media-store art, because openFile throws while albumArt is null, so the
        // grey placeholder must be shown.
        File untagged = Fixtures.mp3(tmp.getRoot(), null, null, null, null);
        Mp3Editor a = open(untagged);
        assertEquals("", text(a, R.id.et_artist));
        assertEquals(0xFF808080, cover(a).getPixel(5, 5));

        // Once the provider can serve a picture, reopening the same file takes the cover from the
        // media store and shows the getCoverFromDB toast.
        media.albumArt = Fixtures.pngFile(tmp.getRoot(), 50, 50, Color.BLUE);
        a = open(untagged);
        assertEquals(319, cover(a).getWidth());
        assertEquals(320, cover(a).getHeight());
        assertEquals(a.getString(R.string.getCoverFromDB), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesEveryFieldAndSyncsAlbumArt() throws Exception {
        File f = Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", Fixtures.png(40, 40, Color.RED));
        Mp3Editor a = open(f);
        // Artist and album are left as loaded, so the assertions below also check that untouched
        // fields survive a save.
        type(a, R.id.et_song_title, "New song");
        type(a, R.id.et_albumartist, "Various");
        type(a, R.id.et_genre, "Rock");
        type(a, R.id.et_year, "2001");
        type(a, R.id.et_comment, "nice");
        type(a, R.id.et_tracknum, "3");
        type(a, R.id.et_tracktotal, "12");
        ((CheckBox) a.findViewById(R.id.CheckBox_syncAlbum)).setChecked(true);
        AlertDialog d = save(a);

        Tag tag = tagOf(f);
        assertEquals("New song", tag.getFirst(FieldKey.TITLE));
        assertEquals("Band", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Record", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Various", tag.getFirst(FieldKey.ALBUM_ARTIST));
        assertEquals("Rock", tag.getFirst(FieldKey.GENRE));
        assertEquals("2001", tag.getFirst(FieldKey.YEAR));
        assertEquals("nice", tag.getFirst(FieldKey.COMMENT));
        assertEquals("3", tag.getFirst(FieldKey.TRACK));
        assertEquals("12", tag.getFirst(FieldKey.TRACK_TOTAL));
        // The provider records a delete as its URI, a space and the where clause, so a null where
        // clause appears as "null". Album id 3 is the albumid extra that Fixtures.editor passes.
        assertTrue(media.deleted.contains("content://media/external/audio/albumart/3 null"));
        assertEquals(3, (int) media.inserted.get(0).getAsInteger("album_id"));

        assertEquals(a.getString(R.string.dlg_editok_content), shadowOf(d).getMessage().toString());
        // Only the positive button of the result dialog finishes the editor, and the looper is
        // idled so the posted finish takes effect.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyAlbumWarnsButStillSaves() throws Exception {
        File f = Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", null);
        Mp3Editor a = open(f);
        // An empty album gives the warning message, yet the changed artist is still written.
        type(a, R.id.et_album, "");
        type(a, R.id.et_artist, "Other band");
        AlertDialog d = save(a);
        assertEquals(a.getString(R.string.dlg_editwarning_content), shadowOf(d).getMessage().toString());
        assertEquals("Other band", tagOf(f).getFirst(FieldKey.ARTIST));
        assertEquals("", tagOf(f).getFirst(FieldKey.ALBUM));
        // no track total in the file: none is written
        assertEquals("", tagOf(f).getFirst(FieldKey.TRACK_TOTAL));
        // the placeholder cover shown for a file without art is embedded too
        assertTrue(tagOf(f).getFirstArtwork() != null);
    }

    @Test
    public void fileThatCannotBeReadOrWrittenIsReported() throws Exception {
        // A text file with an .mp3 name must be refused with the notmp3 toast, and the editor must
        // close.
        File notMp3 = tmp.newFile("notes.mp3");
        java.nio.file.Files.write(notMp3.toPath(), "not audio".getBytes());
        Mp3Editor a = open(notMp3);
        assertEquals(a.getString(R.string.notmp3), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        File f = Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", null);
        a = open(f);
        // Deleting the file after it has loaded makes the write fail, which must give the
        // unknown-error dialog.
        assertTrue(f.delete()); // the storage went away
        assertEquals(a.getString(R.string.dlg_editwarning_unknown_error), shadowOf(save(a)).getMessage().toString());
    }

    @Test
    public void clearTagsEmptiesArtistAlbumGenreYearComment() throws Exception {
        Mp3Editor a = open(Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", null));
        // A comment is typed first, so the test shows that clearing also removes text entered in
        // this session.
        type(a, R.id.et_comment, "x");
        click(a, R.id.ButtonClear);
        for (int id : new int[] {R.id.et_artist, R.id.et_album, R.id.et_genre, R.id.et_year, R.id.et_comment}) {
            assertEquals("", text(a, id));
        }
        // Title and track number are outside what clear empties, so they must keep their loaded
        // values.
        assertEquals("Song", text(a, R.id.et_song_title));
        assertEquals("7", text(a, R.id.et_tracknum));
    }

    @Test
    public void clearedCoverIsRemovedFromTheFileOnSave() throws Exception {
        File f = Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", Fixtures.png(40, 40, Color.RED));
        Mp3Editor a = open(f);
        click(a, R.id.ButtonClearCover);
        assertNull(cover(a));
        save(a);
        // The removal has to reach the file on save, not just the screen.
        assertNull(tagOf(f).getFirstArtwork());
    }

    @Test
    public void pickedGalleryPictureBecomesTheCover() throws Exception {
        Mp3Editor a = open(Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", null));
        click(a, R.id.ButtonPickPic);
        // The pick is started for a result through a chooser intent.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The provider answers the image URI's query with this path, so a 1000x700 picture must be
        // shown as 320x320.
        media.dataColumn = Fixtures.pngFile(tmp.getRoot(), 1000, 700, Color.GREEN).getPath();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals(320, cover(a).getWidth());
        assertEquals(320, cover(a).getHeight());
        assertEquals(Color.GREEN.getRGB(), cover(a).getPixel(5, 5));

        // a cancelled pick changes nothing
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Color.GREEN.getRGB(), cover(a).getPixel(5, 5));
    }

    @Test
    public void rotationKeepsEditedValues() throws Exception {
        Mp3Editor a = open(Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", null));
        View oldArtist = a.findViewById(R.id.et_artist);
        type(a, R.id.et_artist, "Edited");
        type(a, R.id.et_tracktotal, "9");
        ((CheckBox) a.findViewById(R.id.CheckBox_syncAlbum)).setChecked(true);
        Configuration landscape = new Configuration(a.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity stays the same instance, yet its views are new, so the typed values and the
        // checkbox must be carried over to the new views.
        controller.configurationChange(landscape);
        assertTrue(controller.get() == a);
        assertNotSame(oldArtist, a.findViewById(R.id.et_artist));
        assertEquals("Edited", text(a, R.id.et_artist));
        assertEquals("Song", text(a, R.id.et_song_title));
        assertEquals("9", text(a, R.id.et_tracktotal));
        assertTrue(((CheckBox) a.findViewById(R.id.CheckBox_syncAlbum)).isChecked());
        // Exactly one child shows the banner was not added a second time after the rotation.
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.LinearLayoutAd)).getChildCount());
    }

    @Test
    public void bannerShownUnlessPromotionCodeValidated() throws Exception {
        File f = Fixtures.mp3(tmp.getRoot(), "Song", "Band", "Record", null);
        LinearLayout ad = open(f).findViewById(R.id.LinearLayoutAd);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // These are the same preferences and key that Utils.isPromotionCodeValidated reads. commit
        // writes them before returning, so the next open sees the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("iTagConfig", Context.MODE_PRIVATE)
                .edit().putBoolean("promotionCodeValidated", true).commit();
        ad = open(f).findViewById(R.id.LinearLayoutAd);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }
}
