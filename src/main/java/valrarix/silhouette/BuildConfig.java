package valrarix.silhouette;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
