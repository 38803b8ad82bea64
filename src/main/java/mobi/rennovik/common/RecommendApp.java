/*
 * Holds the nine values of one recommended app as final fields and makes them Parcelable, so they
 * can travel in an Intent extra. writeToParcel writes the fields in a fixed order, and CREATOR
 * rebuilds the object by reading them back in that same order. Any change to the fields must
 * change the constructor, writeToParcel and createFromParcel together, or the values arrive
 * shifted into the wrong fields.
 */
package mobi.rennovik.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app to recommend, as RecommendAppActivity receives it in the "recommend_app" extra.
 */
public class RecommendApp implements Parcelable {
    private final String title;
    private final String description;
    private final String iconPath;
    private final String promotionImagePath;
    private final String downloadPath;
    /**
     * These two ints sit between the string fields in the parcel layout.
     */
    private final int adunitId;
    private final int adgroupId;
    private final String hash;
    private final String sig;

    public RecommendApp(String title, String description, String iconPath, String promotionImagePath,
                        String downloadPath, int adunitId, int adgroupId, String hash, String sig) {
        this.title = title;
        this.description = description;
        this.iconPath = iconPath;
        this.promotionImagePath = promotionImagePath;
        this.downloadPath = downloadPath;
        this.adunitId = adunitId;
        this.adgroupId = adgroupId;
        this.hash = hash;
        this.sig = sig;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getPromotionImagePath() {
        return promotionImagePath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public int getAdunitId() {
        return adunitId;
    }

    public int getAdgroupId() {
        return adgroupId;
    }

    public String getHash() {
        return hash;
    }

    public String getSig() {
        return sig;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is five strings, two ints, then two strings; createFromParcel relies on exactly
        // this sequence.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconPath);
        dest.writeString(promotionImagePath);
        dest.writeString(downloadPath);
        dest.writeInt(adunitId);
        dest.writeInt(adgroupId);
        dest.writeString(hash);
        dest.writeString(sig);
    }

    public static final Parcelable.Creator<RecommendApp> CREATOR = new Parcelable.Creator<RecommendApp>() {
        @Override
        public RecommendApp createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read lands in the constructor
            // parameter at the same position as its write.
            return new RecommendApp(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public RecommendApp[] newArray(int size) {
            // Returns an array of nulls of the given size, as the Parcelable contract asks.
            return new RecommendApp[size];
        }
    };
}
