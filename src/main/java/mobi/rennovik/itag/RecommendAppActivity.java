/*
 * Shows one recommended app passed in as a Parcelable intent extra, as either a full-window
 * promotion image or a layout with icon, title, description and two buttons. onCreate builds the
 * click URL once, wires the positive action in either layout to open it and the dismiss control to
 * finish, then reports an impression through DataCollector. The decoded bitmap is kept in a field
 * so onDestroy can recycle it. The static formatClickUrl gathers device and network details into
 * the click URL's query string.
 */
package mobi.rennovik.itag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import mobi.rennovik.common.DataCollector;
import mobi.rennovik.common.RecommendApp;

public class RecommendAppActivity extends Activity {
    private ImageView closeBtn;
    private TextView mAppDescriptionTextView;
    private ImageView mAppIconImageView;
    private TextView mAppTitleTextView;
    private Button mNegativeButton;
    private Button mPositiveButton;
    /**
     * Holds whichever bitmap onCreate decoded, or stays null when decoding failed or onCreate left
     * early.
     */
    private Bitmap mIconBmp = null;
    private RecommendApp mRecommendApp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mRecommendApp = getIntent().getParcelableExtra("recommend_app");
        // Without the extra there is nothing to show, so the activity closes before any layout is
        // set and before an impression is sent.
        if (this.mRecommendApp == null) {
            finish();
            return;
        }
        // A non-null promotion image path selects the full-window promotion layout; a null path
        // selects the standard layout.
        String imgPath = this.mRecommendApp.getPromotionImagePath();
        // Declared final so the click listeners in either branch can capture it.
        final String downloadUrl = formatClickUrl(this, this.mRecommendApp.getAdunitId(), this.mRecommendApp.getAdgroupId(), this.mRecommendApp.getHash(), this.mRecommendApp.getDownloadPath(), this.mRecommendApp.getSig());
        Log.d("Recommend", downloadUrl);
        if (imgPath != null) {
            // FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window leaves only the promotion image visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.recommend_big_promotion);
            this.mAppIconImageView = (ImageView) findViewById(R.id.into_pro);
            this.closeBtn = (ImageView) findViewById(R.id.close_pro);
            this.mIconBmp = BitmapFactory.decodeFile(imgPath);
            if (this.mIconBmp != null) {
                this.mAppIconImageView.setImageBitmap(this.mIconBmp);
            } else {
                // An undecodable promotion image closes the activity instead of falling back to
                // the standard layout, and the return also skips the impression.
                finish();
                return;
            }
            this.mAppIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendAppActivity.this.openURL(downloadUrl);
                }
            });
            this.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendAppActivity.this.finish();
                }
            });
        } else {
            setContentView(R.layout.recommend_app);
            setTitle(R.string.recommend_app);
            this.mAppIconImageView = (ImageView) findViewById(R.id.app_icon_imageview);
            this.mAppTitleTextView = (TextView) findViewById(R.id.app_title_textview);
            this.mAppDescriptionTextView = (TextView) findViewById(R.id.app_description_textview);
            this.mPositiveButton = (Button) findViewById(R.id.positive_button);
            this.mNegativeButton = (Button) findViewById(R.id.negative_button);
            this.mAppTitleTextView.setText(this.mRecommendApp.getTitle());
            this.mAppDescriptionTextView.setText(this.mRecommendApp.getDescription());
            this.mIconBmp = BitmapFactory.decodeFile(this.mRecommendApp.getIconPath());
            // In the standard layout a failed icon decode only leaves the layout's default image
            // in place.
            if (this.mIconBmp != null) {
                this.mAppIconImageView.setImageBitmap(this.mIconBmp);
            }
            this.mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendAppActivity.this.openURL(downloadUrl);
                }
            });
            this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendAppActivity.this.finish();
                }
            });
        }
        // Runs on every onCreate that shows the app, so a recreated activity reports another
        // impression.
        if (this.mRecommendApp != null) {
            String impUrl = DataCollector.formatImpressionUrl(this, this.mRecommendApp.getAdunitId(), this.mRecommendApp.getAdgroupId(), this.mRecommendApp.getHash());
            Log.d("Recommend", impUrl);
            DataCollector.sendRecommendImpression(impUrl);
        }
    }

    // Builds the redirect URL that records a click before leading to the app's download path.
    public static String formatClickUrl(Context context, int adunitID, int adgroupID, String hash, String realurl, String sig) {
        // String concatenation turns a null ANDROID_ID into the text "null" rather than failing.
        String androidID = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String mac = "";
        try {
            WifiManager mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null MAC becomes "null" through concatenation; any exception leaves the empty
            // string.
            mac = mac + mng.getConnectionInfo().getMacAddress();
        } catch (Exception ex) {
        }
        String sim = "";
        try {
            TelephonyManager teleInfo = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (teleInfo != null) {
                sim = teleInfo.getSimOperator();
            }
        } catch (Exception e) {
        }
        // Mobile is checked first, so with both mobile and wifi connected ntype is 0. It is also 0
        // when neither is connected or when a lookup throws, for example if getNetworkInfo returns
        // null and getState hits a null.
        int ntype = 0;
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            State mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            State wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                ntype = 0;
            } else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                ntype = 1;
            }
        } catch (Exception e2) {
        }
        // Only the MAC and, on the next line, the download path go through Uri.encode; the other
        // values are appended as given. Locale.getDefault() is appended through its toString form,
        // such as en_US.
        String url = "http://c.adservice.example/rd.php?pname=" + context.getPackageName() + "&lang=" + Locale.getDefault() + "&aid=" + androidID + "&mac=" + Uri.encode(mac) + "&sim=" + sim;
        // Build.VERSION.SDK is a string, so Integer.valueOf parses it, e.g. "8" becomes 8. type is
        // always 2 here.
        return url + "&api=" + Integer.valueOf(Build.VERSION.SDK) + "&ntype=" + ntype + "&type=2" + "&adgroup=" + adgroupID + "&adunit=" + adunitID + "&hash=" + hash + "&url=" + Uri.encode(realurl) + "&sig=" + sig;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmap's pixel memory; the null check covers the paths where decoding
        // failed or onCreate returned early.
        if (this.mIconBmp != null) {
            this.mIconBmp.recycle();
        }
    }

    private void openURL(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void showDetailsInGoogleMarket(String packageName) {
        // The market: scheme is used only when the Play Store package is present; otherwise the
        // web details URL is opened. Either way the referrer carries this app's package name as
        // the campaign, already percent-encoded.
        if (isGoogleMarketInstalled()) {
            openURL("market://details?id=" + packageName + "&referrer=utm_source%3Dgoogle%26utm_medium%3Drecommend%26utm_term%3Dpublisher%26utm_campaign%3D" + getPackageName());
        } else {
            openURL("http://market.android.com/details?id=" + packageName + "&referrer=utm_source%3Dgoogle%26utm_medium%3Drecommend%26utm_term%3Dpublisher%26utm_campaign%3D" + getPackageName());
        }
    }

    private boolean checkAppInstalled(String pkgName) {
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 request only basic package info; the call serves purely as an existence
            // check, since a missing package throws NameNotFoundException.
            pm.getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isGoogleMarketInstalled() {
        // com.android.vending is the package name of the Google Play Store app.
        return checkAppInstalled("com.android.vending");
    }
}
