package mobi.rennovik.itag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarketsTest {

    @Test
    public void overridingConstantChangesOnlyItsFlags() {
        assertFalse(Markets.tstore.shouldCheckUpdate());
        assertFalse(Markets.tstore.shouldPopRegister());
        assertEquals("http://market.android.com/details?id=a.b", Markets.tstore.getUpdateLink("a.b"));
        assertFalse(Markets.test.shouldPopRegister());
        assertTrue(Markets.test.shouldPopFeaturedApps());
    }

    @Test
    public void plainConstantKeepsDefaults() {
        assertTrue(Markets.huawei.shouldCheckUpdate());
        assertTrue(Markets.huawei.shouldPopRegister());
        assertTrue(Markets.huawei.shouldPopFeaturedApps());
        assertTrue(Markets.huawei.shouldPopRecommendApp());
        assertTrue(Utils.market.shouldPopRegister());
    }

    @Test
    public void amazonLinksToItsOwnStore() {
        assertEquals("http://www.amazon.com/gp/mas/dl/android/mobi.rennovik.itag",
                Markets.amazon.getUpdateLink("mobi.rennovik.itag"));
        assertFalse(Markets.amazon.shouldPopRecommendApp());
    }
}
