package mobi.rennovik.itag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
