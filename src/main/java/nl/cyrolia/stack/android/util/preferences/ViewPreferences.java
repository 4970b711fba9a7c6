/*
 * Remembers a MapState for each path by keeping one JSON object, mapping path to MapState, under
 * the MAP_STATE key. Each change reads the whole map, edits it, and writes all of it back with
 * apply. Reads fall back to defaults when nothing usable is stored.
 */
package nl.cyrolia.stack.android.util.preferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import nl.cyrolia.stack.android.backend.GsonFactory;
import nl.cyrolia.stack.android.common.guava.Strings;

public class ViewPreferences extends AbstractPreferences {

    public static final String TAG = ViewPreferences.class.getSimpleName();
    public static final String MAP_STATE = "map_state";


    public static void setMapState(final String path, final MapState mapState) {
        final Map<String, MapState> mapStates = getMapStates();
        // put replaces any earlier state stored for the same path.
        mapStates.put(path, mapState);

        final Gson gson = GsonFactory.getInstance().getGson();
        final String json = gson.toJson(mapStates);
        get().edit().putString(MAP_STATE, json).apply();
    }

    /**
     * Missing or empty data gives an empty map. Malformed JSON is treated as empty too, so the
     * next setMapState replaces the stored blob with just its new entry.
     */
    private static Map<String, MapState> getMapStates() {
        final String value = get().getString(MAP_STATE, "");
        if (Strings.isNullOrEmpty(value)) {
            return new HashMap<>();
        }
        final Type listType = new TypeToken<Map<String, MapState>>() {
        }.getType();
        try {
            return GsonFactory.getInstance().getGson().fromJson(value, listType);
        } catch (JsonSyntaxException e) {
            return new HashMap<String, MapState>();
        }
    }

    public static MapState getMapState(final String path) {
        final Map<String, MapState> maps = getMapStates();
        // An unknown path gets a default MapState, which is not saved.
        if (maps.containsKey(path)) {
            return maps.get(path);
        } else {
            return new MapState();
        }
    }

    public static void removeMapState(final String path) {
        final Map<String, MapState> mapStates = getMapStates();
        // Storage is rewritten only when the path was present.
        if (mapStates.containsKey(path)) {
            mapStates.remove(path);
            final Gson gson = GsonFactory.getInstance().getGson();
            final String json = gson.toJson(mapStates);
            get().edit().putString(MAP_STATE, json).apply();
        }
    }

}
