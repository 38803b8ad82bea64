package mobi.rennovik.itag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rennovik.common.RecommendApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pictureSearchShowsTwoColumnsAndReturnsClickedPath() throws Exception {
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(
                Fixtures.pngFile(tmp.getRoot(), 30, 30, Color.RED).getPath(),
                Fixtures.pngFile(tmp.getRoot(), 30, 30, Color.BLUE).getPath()));
        Bundle extras = new Bundle();
        extras.putStringArrayList("imageURLs", paths);
        PictureSearch a = Robolectric.buildActivity(PictureSearch.class, new Intent().putExtras(extras)).setup().get();
        GridView grid = a.findViewById(R.id.ImageGridView);
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        ImageView second = (ImageView) grid.getAdapter().getView(1, null, grid);
        assertEquals(Color.BLUE.getRGB(), ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(1, 1));
        // scrolling back and forth keeps one picture per cell, not one per binding
        for (int i = 0; i < 10; i++) grid.getAdapter().getView(i % 2, null, grid);
        Field kept = PictureSearch.class.getDeclaredField("bmList");
        kept.setAccessible(true);
        assertEquals(2, ((List<?>) kept.get(a)).size());
        grid.performItemClick(second, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(paths.get(1), shadowOf(a).getResultIntent().getStringExtra("path"));
        assertTrue(a.isFinishing());
    }

    private static DeleteItem deleteItem(File f) {
        Intent intent = new Intent().putExtra("path", f.getPath()).putExtra("id", 42).putExtra("title", "Song");
        return Robolectric.buildActivity(DeleteItem.class, intent).setup().get();
    }

    @Test
    public void deleteItemRemovesRowAndFile() throws Exception {
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File f = Fixtures.mp3(tmp.getRoot(), null, null, null, null);
        DeleteItem a = deleteItem(f);
        assertEquals("Delete Song from SD card?", a.prompt.getText().toString());
        a.findViewById(R.id.delete).performClick();
        assertFalse(f.exists());
        assertEquals(Arrays.asList("content://media/external/audio/media _id=42"), media.deleted);
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // the file is gone already: the row goes, the file delete fails
        a = deleteItem(f);
        a.findViewById(R.id.delete).performClick();
        assertEquals(0, shadowOf(a).getResultCode());
    }

    @Test
    public void deleteItemCancelKeepsFile() throws Exception {
        File f = Fixtures.mp3(tmp.getRoot(), null, null, null, null);
        DeleteItem a = deleteItem(f);
        a.findViewById(R.id.cancel).performClick();
        assertTrue(f.exists());
        assertEquals(4, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticerSaveStoresVersionAndCancelStoresNothing() {
        Context app = RuntimeEnvironment.getApplication();
        Noticer a = Robolectric.buildActivity(Noticer.class).setup().get();
        assertEquals(app.getString(R.string.notice), ((TextView) a.findViewById(R.id.TextViewNoticer)).getText().toString());
        a.findViewById(R.id.Button02).performClick();
        assertTrue(a.isFinishing());
        assertFalse(app.getSharedPreferences("iTagConfig", Context.MODE_PRIVATE).contains("version"));

        a = Robolectric.buildActivity(Noticer.class).setup().get();
        a.findViewById(R.id.Button01).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, app.getSharedPreferences("iTagConfig", Context.MODE_PRIVATE).getInt("version", -1));
    }

    private static RecommendAppActivity recommend(RecommendApp app) {
        return Robolectric.buildActivity(RecommendAppActivity.class,
                new Intent().putExtra("recommend_app", app)).setup().get();
    }

    private static void assertOpensClickUrl(Activity a) {
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getData().toString();
        assertTrue(url, url.startsWith("http://c.adservice.example/rd.php?pname=mobi.rennovik.itag&"));
        assertTrue(url, url.contains("&adgroup=8&adunit=7&hash=h1&url=http%3A%2F%2Fexample.com%2Fa%3Fb%3D1&sig=s1"));
    }

    @Test
    public void recommendCardShowsAppAndOpensClickUrl() throws Exception {
        String icon = Fixtures.pngFile(tmp.getRoot(), 20, 20, Color.GREEN).getPath();
        RecommendAppActivity a = recommend(new RecommendApp("Player", "Plays music", icon, null,
                "http://example.com/a?b=1", 7, 8, "h1", "s1"));
        assertEquals("Player", ((TextView) a.findViewById(R.id.app_title_textview)).getText().toString());
        assertEquals("Plays music", ((TextView) a.findViewById(R.id.app_description_textview)).getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.app_icon_imageview)).getDrawable());
        a.findViewById(R.id.positive_button).performClick();
        assertOpensClickUrl(a);
        a.findViewById(R.id.negative_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recommendPromotionShowsImageAndOpensClickUrl() throws Exception {
        String promo = Fixtures.pngFile(tmp.getRoot(), 40, 60, Color.GREEN).getPath();
        RecommendAppActivity a = recommend(new RecommendApp("Player", "Plays music", null, promo,
                "http://example.com/a?b=1", 7, 8, "h1", "s1"));
        assertNotNull(a.findViewById(R.id.into_pro));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.into_pro).performClick();
        assertOpensClickUrl(a);
        a.findViewById(R.id.close_pro).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void recommendWithoutExtraCloses() {
        assertTrue(Robolectric.buildActivity(RecommendAppActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aboutDialogShows() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new Myabout(a).show();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Myabout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
