package mobi.rennovik.itag;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.jaudiotagger.tag.id3.valuepair.TextEncoding;

public class Utils {

	/**
	 * Folder of downloaded covers; file names are appended to it.
	 */
	public static final String albumCache = "/sdcard/iTagCache/";

	/**
	 * The market this build is for.
	 */
	public static final Markets market = Markets.google;

	/**
	 * Artwork kept in memory, keyed by album id.
	 */
	public static final HashMap<Integer, Bitmap> sAlbumListCache = new HashMap<Integer, Bitmap>();

	private static final HashMap<Integer, Bitmap> sArtCache = new HashMap<Integer, Bitmap>();

	public static int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The ID3 text encoding for the system's default charset.
	 */
	public static byte getSystemDefaultCodePage() {
		String charset = Charset.defaultCharset().name();
		if (charset.equals("ISO-8859-1") || charset.equals("US-ASCII"))
			return TextEncoding.ISO_8859_1;
		return TextEncoding.UTF_16;
	}

	/**
	 * True only when a validated promotion code is stored in iTagConfig.
	 */
	public static boolean isPromotionCodeValidated(Context context) {
		return context.getSharedPreferences("iTagConfig", Context.MODE_PRIVATE)
				.getBoolean("promotionCodeValidated", false);
	}

	/**
	 * Creates the file and its parent folders when missing. Returns false when that fails.
	 */
	public static boolean ensureFileExists(String path) {
		File file = new File(path);
		if (file.exists())
			return true;
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs())
			return false;
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Drops the artwork kept in memory for one audio id.
	 */
	public static void removeArtCache(int audioId) {
		sArtCache.remove(Integer.valueOf(audioId));
	}
}
