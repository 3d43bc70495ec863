package ch.garsator.upnpplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
