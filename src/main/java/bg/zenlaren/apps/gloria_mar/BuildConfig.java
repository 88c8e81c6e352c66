package bg.zenlaren.apps.gloria_mar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
