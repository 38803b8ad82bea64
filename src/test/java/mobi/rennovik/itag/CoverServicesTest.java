/*
 * Robolectric tests that drive the editor's search, good-luck and match buttons, the picture grid,
 * the recommendation screen and CoverFetcher against CoverServer, a local server started once for
 * the whole class. The work runs in the background, so each test clicks and then waits through
 * Fixtures.waitFor for a toast, a started activity or a changed field. One test stops the shared
 * server to put a different reply on its port and restarts it before returning. Pictures are
 * compared by the colour of one pixel.
 */
package mobi.rennovik.itag;

import static mobi.rennovik.itag.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import host.CoverServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rennovik.common.RecommendApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoverServicesTest {
    /**
     * Solid colours the served pictures are expected to have; an assertion on one pixel therefore
     * tells which source supplied the cover.
     */
    private static final int HUNT_BLUE = 0xFF2060C0, RAIN_RED = 0xFFC03020, HARBOUR_GREEN = 0xFF20A040,
            DUST_ORANGE = 0xFFD09020, MOON_PURPLE = 0xFF8040C0;
    private static CoverServer server;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServices() throws Exception {
        // Covers are cached under Utils.albumCache, which lies below /sdcard, so that folder has
        // to exist on the test machine.
        new File("/sdcard").mkdirs();
        server = CoverServer.start();
    }

    @AfterClass
    public static void stopServices() {
        server.stop();
    }

    private Mp3Editor open(String title, String artist, String album) throws Exception {
        // Opens an editor on a tagged file that has no embedded picture, so any cover shown
        // afterwards came from a service.
        return Fixtures.editor(Fixtures.mp3(tmp.getRoot(), title, artist, album, null)).get();
    }

    private static void fill(Activity a, String title, String artist, String album) {
        ((TextView) a.findViewById(R.id.et_song_title)).setText(title);
        ((TextView) a.findViewById(R.id.et_artist)).setText(artist);
        ((TextView) a.findViewById(R.id.et_album)).setText(album);
    }

    /** Clicks and waits for the toast that ends the job. */
    private static String clickForToast(Activity a, int id) throws InterruptedException {
        // The count is taken before the click, so the wait only ends on a new toast and not on one
        // left over from an earlier step.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Fixtures.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static int coverPixel(Activity a) {
        // Every test picture is a single colour, so pixel (5,5) stands for the whole cover.
        return Fixtures.cover(a).getPixel(5, 5);
    }

    private static int pixelOf(String path) {
        return BitmapFactory.decodeFile(path).getPixel(5, 5);
    }

    /** JPEG keeps a solid colour only nearly. */
    private static void assertNearly(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. For example,
        // expected 0xFFD09020 against actual 0xFFCC9422 gives differences -2, -4 and 4, all within
        // 8, so the check passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            int diff = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
            assertTrue(Integer.toHexString(actual), Math.abs(diff) <= 8);
        }
    }

    @Test
    public void searchShowsFoundPicturesAndTheClickedOneBecomesTheCover() throws Exception {
        Mp3Editor a = open("Blue Evening", "The Quiet Band", "Night Songs");
        a.findViewById(R.id.btn_search).performClick();
        // The search starts PictureSearch for a result, so the test polls until that request
        // appears.
        Fixtures.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        List<String> paths = started.intent.getStringArrayListExtra("imageURLs");
        assertEquals(PictureSearch.class.getName(), started.intent.getComponent().getClassName());
        // The extra holds local file paths, not URLs; the test decodes them directly and expects
        // the blue picture first and the red one second.
        assertEquals(2, paths.size());
        assertEquals(HUNT_BLUE, pixelOf(paths.get(0)));
        assertEquals(RAIN_RED, pixelOf(paths.get(1)));

        // The grid is built from the same intent the editor sent, and its result is passed back to
        // the editor by hand with receiveResult.
        PictureSearch grid = Robolectric.buildActivity(PictureSearch.class, started.intent).setup().get();
        ((GridView) grid.findViewById(R.id.ImageGridView)).performItemClick(null, 1, 1);
        shadowOf(a).receiveResult(started.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(RAIN_RED, coverPixel(a));
    }

    @Test
    public void searchWithoutWordsOrWithoutHitsSaysSo() throws Exception {
        Mp3Editor a = open("Song", "Band", "Record");
        // A title of only a space with empty artist and album counts as no words at all, which
        // gives a different message from a search that finds nothing.
        fill(a, " ", "", "");
        assertEquals(a.getString(R.string.no_mp3_info), clickForToast(a, R.id.btn_search));
        fill(a, "Song", "Unknown", "Nothing");
        assertEquals(a.getString(R.string.searchnoresult), clickForToast(a, R.id.btn_search));
    }

    @Test
    public void goodLuckTriesCoverHuntThenTuneWikiThenAmazon() throws Exception {
        // Each set of words is answered by a different source, so the colour shows which source
        // was reached. The last set matches no source and ends in nomatch.
        Mp3Editor a = open("Blue Evening", "The Quiet Band", "Night Songs");
        assertEquals(a.getString(R.string.getluckycover), clickForToast(a, R.id.Btn_goodluck));
        assertEquals(HUNT_BLUE, coverPixel(a));

        fill(a, "Harbour Lights", "Sea Lanes", "Coastline");
        assertEquals(a.getString(R.string.getluckycover), clickForToast(a, R.id.Btn_goodluck));
        assertEquals(HARBOUR_GREEN, coverPixel(a));

        fill(a, "Dust Road", "Red Mesa", "Canyon");
        assertEquals(a.getString(R.string.getluckycover), clickForToast(a, R.id.Btn_goodluck));
        // The third source's picture is a JPEG, so its colour is compared only nearly.
        assertNearly(DUST_ORANGE, coverPixel(a));

        fill(a, "Song", "Unknown", "Nothing");
        assertEquals(a.getString(R.string.nomatch), clickForToast(a, R.id.Btn_goodluck));
    }

    @Test
    public void matchFillsAlbumAndArtistAndOnlyABlankAlbumArtist() throws Exception {
        // The album is blank and the artist is only partly right, so match has to fill the album
        // and also correct the artist to the found name.
        Mp3Editor a = open("Blue Evening", "Quiet Band", "");
        a.findViewById(R.id.Btn_match).performClick();
        Fixtures.waitFor(() -> text(a, R.id.et_album).length() > 0);
        assertEquals("Night Songs", text(a, R.id.et_album));
        assertEquals("The Quiet Band", text(a, R.id.et_artist));
        assertEquals("The Quiet Band", text(a, R.id.et_albumartist));

        fill(a, "Paper Moon", "Cloud Nine", "");
        ((TextView) a.findViewById(R.id.et_albumartist)).setText("Various");
        a.findViewById(R.id.Btn_match).performClick();
        Fixtures.waitFor(() -> text(a, R.id.et_album).length() > 0);
        assertEquals("Skylines", text(a, R.id.et_album));
        assertEquals("Various", text(a, R.id.et_albumartist));

        fill(a, "Song", "Unknown", "");
        assertEquals(a.getString(R.string.nomatch), clickForToast(a, R.id.Btn_match));
        // A failed match leaves the album field empty instead of writing anything into it.
        assertEquals("", text(a, R.id.et_album));
    }

    /** A server in place of the replacement services that answers every request with body. */
    private static HttpServer replyingWith(String body) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        s.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // In this API a length of 0 would mean a chunked body, so an empty body is sent as -1,
            // meaning no body.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        s.start();
        return s;
    }

    @Test
    public void emptyOrOddRepliesEndInNoMatch() throws Exception {
        Mp3Editor a = open("Blue Evening", "The Quiet Band", "Night Songs");
        // Frees the port for the odd replies.
        server.stop();
        HttpServer odd = replyingWith("");
        try {
            // An empty reply has to end in the nomatch toast for both buttons, not in a crash or
            // an endless wait.
            assertEquals(a.getString(R.string.nomatch), clickForToast(a, R.id.Btn_match));
            assertEquals(a.getString(R.string.nomatch), clickForToast(a, R.id.Btn_goodluck));
            odd.stop(0);
            // the image host is named after the product list, but not in a src attribute
            odd = replyingWith("<div id=\"productList\">\n<a href=\"http://ecx.images-amazon.com/images/I/row3.jpg\">\n");
            // Calls the fetcher directly and expects null, not an exception, for a page without a
            // usable image.
            assertNull(CoverFetcher.fetchAmazon(new String[] {"", "Red Mesa", "Canyon"}));
        } finally {
            odd.stop(0);
            // Restarts in finally, so later tests get the server even when an assertion fails.
            // Reassigning the field lets @AfterClass stop this new instance.
            server = CoverServer.start();
        }
    }

    @Test
    public void recommendationReportsItsImpression() throws Exception {
        // impressions is static and shared by all tests, so clearing it makes index 0 this test's
        // report.
        CoverServer.impressions.clear();
        Robolectric.buildActivity(RecommendAppActivity.class, new Intent().putExtra("recommend_app",
                new RecommendApp("Player", "Plays music", null, null, "http://example.com/a", 7, 8, "h1", "s1")))
                .setup();
        // The report is sent from its own thread, so the test polls until the server has recorded
        // it.
        Fixtures.waitFor(() -> !CoverServer.impressions.isEmpty());
        String query = CoverServer.impressions.get(0);
        // Only the prefix and suffix are checked, because the lang and aid values in between
        // depend on the machine.
        assertTrue(query, query.startsWith("pname=mobi.rennovik.itag&"));
        assertTrue(query, query.endsWith("&adgroup=8&adunit=7&hash=h1"));
    }

    @Test
    public void coverFetcherBringsTheRightRowOrNothing() throws Exception {
        String amazon = CoverFetcher.fetchAmazon(new String[] {"Dust Road", "Red Mesa", "Canyon"});
        // Without a target, the download is stored under the album cache folder.
        assertTrue(amazon, amazon.startsWith(Utils.albumCache));
        assertNearly(DUST_ORANGE, pixelOf(amazon));
        String target = tmp.getRoot() + "/amazon.jpg";
        // With a target path, the fetcher writes the picture there and returns that same path.
        assertEquals(target, CoverFetcher.fetchAmazon(new String[] {"", "Cloud Nine", "Skylines"}, target));
        assertNearly(MOON_PURPLE, pixelOf(target));
        // Words that have no row give null rather than some other row's picture.
        assertNull(CoverFetcher.fetchAmazon(new String[] {"", "The Quiet Band", "Night Songs"}));

        assertEquals(MOON_PURPLE, pixelOf(CoverFetcher.fetchCoverHunter(new String[] {"", "Cloud Nine", "Skylines"})));
        assertNull(CoverFetcher.fetchCoverHunter(new String[] {"", "Red Mesa", "Canyon"}));

        ArrayList<String> urls = CoverFetcher.getImageURLList("Sea Lanes");
        assertEquals(Arrays.asList("http://ajax.googleapis.com/img/row2.png"), urls);
        // Artist words with no hits give an empty list, not null.
        assertTrue(CoverFetcher.getImageURLList("Red Mesa").isEmpty());
    }
}
