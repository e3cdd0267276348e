package jp.co.gartelor.takami.pixelartist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
