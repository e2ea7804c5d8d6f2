package app.mirirel;

import java.util.HashMap;
import java.util.Map;

/**
 * Query info holders by ad unit; a later holder for the same ad unit replaces the earlier one.
 */
public class QueryInfoStore {

    private final Map<String, QueryInfoHolder> holders = new HashMap<>();

    public void put(String adUnit, QueryInfoHolder holder) {
        holders.put(adUnit, holder);
    }

    public Map<String, QueryInfoHolder> getAll() {
        return holders;
    }
}
