// Stand-in for the app's HTTP backend, which can't be had: one in-memory table of the replacement's state.
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Rows are maps with a string "id", numbered per table from 1 in insertion order.
 * Values compare as text, and an absent value counts as "" (see State.str).
 */
public final class Table {
    public final String name;
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private long next = 1;

    Table(String name) {
        this.name = name;
    }

    /** Adds the row, giving it the next id unless it has one; returns it. */
    public Map<String, Object> insert(Map<String, Object> row) {
        String id = State.str(row.get("id"));
        if (id.isEmpty()) {
            id = String.valueOf(next++);
        } else if (id.matches("\\d{1,18}")) {
            next = Math.max(next, Long.parseLong(id) + 1);
        }
        row.put("id", id);
        rows.add(row);
        return row;
    }

    /** The row with this id, or null. */
    public Map<String, Object> find(String id) {
        return first("id", id);
    }

    /** The first row whose key holds value, or null. */
    public Map<String, Object> first(String key, Object value) {
        List<Map<String, Object>> found = where(key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows whose key holds value, oldest first. */
    public List<Map<String, Object>> where(String key, Object value) {
        String text = State.str(value);
        return where(r -> State.str(r.get(key)).equals(text));
    }

    /** The rows that pass the test, oldest first. */
    public List<Map<String, Object>> where(Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (test.test(r)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Every row, oldest first (a copy of the list; the rows themselves are live). */
    public List<Map<String, Object>> all() {
        return new ArrayList<>(rows);
    }

    /** Removes the row with this id; true when there was one. */
    public boolean remove(String id) {
        for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
            if (State.str(it.next().get("id")).equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Forgets every row and restarts the ids at 1. */
    void clear() {
        rows.clear();
        next = 1;
    }

    public int size() {
        return rows.size();
    }
}
