package net.vallara.ads.base.config;

import android.content.Context;

import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.goldeneye.config.ConfigChangeListener;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Placement and adapter config of the ads library, read from the plain YAML asset FILE: the
 * placements under their config id (see PlacementParams) and the vendors under "adAdapter".
 * Values put at run time stand beside the file's.
 */
public final class RemoteConfig {
    static final String FILE = "ads_config.yaml";
    private static Map<String, Object> config;
    private static final List<ConfigChangeListener> listeners = new ArrayList<>();

    private static synchronized Map<String, Object> config() {
        if (config == null) {
            config = new HashMap<>();
            Context context = AcbContextHolder.getContext();
            try (InputStream in = context.getAssets().open(FILE)) {
                Object loaded = new Yaml().load(in);
                if (loaded instanceof Map) {
                    config.putAll((Map<String, Object>) loaded);
                }
            } catch (Exception e) {
                AcbLog.error("RemoteConfig", "no ads config: " + e);
            }
        }
        return config;
    }

    private static Object get(String... path) {
        Object value = config();
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /**
     * The map at the path, or an empty map when there is none.
     */
    public static Map<String, Object> getMap(String... path) {
        Object value = get(path);
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    public static String getString(String defValue, String... path) {
        Object value = get(path);
        return value == null ? defValue : String.valueOf(value);
    }

    public static int getInt(int defValue, String... path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static synchronized void put(String key, Object value) {
        config().put(key, value);
    }

    public static synchronized void addChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }
}
