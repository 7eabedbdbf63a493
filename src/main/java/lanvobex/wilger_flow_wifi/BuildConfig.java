package lanvobex.wilger_flow_wifi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
