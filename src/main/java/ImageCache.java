/*
 * Caches objects by name up to a capacity, with no eviction order. A put that finds the table full
 * empties it entirely before adding, so with capacity 3 the fourth key leaves only itself cached.
 */
import java.util.Hashtable;

public final class ImageCache {
    private final Hashtable table = new Hashtable();
    private final int capacity;

    public ImageCache(int capacity) {
        this.capacity = capacity;
    }

    public Object get(String key) {
        return table.get(key);
    }

    public void put(Object value, String key) {
        if (table.size() >= capacity) {
            table.clear();
        }
        table.put(key, value);
    }
}
