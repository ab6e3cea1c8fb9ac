package net.vallara.common.utils;

import android.content.res.AssetManager;

import com.tormerio.commons.utils.HSLog;

import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads data files shipped in the app's assets.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * Parses a plain YAML (or JSON) asset whose top level is a map. A missing, unreadable or
     * non-map asset gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> readMap(AssetManager assets, String fileName) {
        try (InputStream in = assets.open(fileName)) {
            Object data = new Yaml().load(in);
            if (data instanceof Map) {
                return (Map<String, Object>) data;
            }
        } catch (IOException | RuntimeException e) {
            HSLog.e("AssetUtils", "Cannot read asset " + fileName + ": " + e);
        }
        return new HashMap<>();
    }
}
