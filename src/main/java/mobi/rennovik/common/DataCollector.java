/*
 * Builds the impression-report URL for one recommendation and sends it as an HTTP GET on a
 * background thread. formatImpressionUrl reads the device's ANDROID_ID, the package name and the
 * default locale, and adds the ad ids and hash. sendRecommendImpression takes any URL and returns
 * at once, with no result and no retry.
 */
package mobi.rennovik.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reports recommendation impressions to the ad service.
 */
public class DataCollector {
    private static final String TAG = "DataCollector";

    // Same host and value format as RecommendAppActivity.formatClickUrl.
    public static String formatImpressionUrl(Context context, int adunitId, int adgroupId, String hash) {
        // Concatenating with "" turns a null ANDROID_ID into the text "null" instead of throwing.
        String androidID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // adgroup comes before adunit, the reverse of the parameter order, so ids 7 and 8 end the
        // URL as "&adgroup=8&adunit=7&hash=h1".
        return "http://c.adservice.example/imp.php?pname=" + context.getPackageName() + "&lang=" + Locale.getDefault()
                + "&aid=" + androidID + "&adgroup=" + adgroupId + "&adunit=" + adunitId + "&hash=" + hash;
    }

    /**
     * Sends a GET to url on a new thread; a failure is only logged.
     */
    public static void sendRecommendImpression(final String url) {
        new Thread(new Runnable() {
            public void run() {
                // A new client is made on each call, so no connection is shared between reports.
                HttpClient hc = new DefaultHttpClient();
                try {
                    HttpResponse resp = hc.execute(new HttpGet(url));
                    Log.d(TAG, "impression: " + resp.getStatusLine());
                } catch (Exception e) {
                    Log.e(TAG, "impression failed", e);
                } finally {
                    // Runs whether execute succeeded or threw, so the client's connections are
                    // released in both cases.
                    hc.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
