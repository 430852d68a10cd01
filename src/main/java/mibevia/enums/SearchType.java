/*
 * Integer codes for media search categories, with a lookup from each code to its display label.
 */
package mibevia.enums;

import java.util.HashMap;
import java.util.Map;

public class SearchType {
    public static Integer MOVIE = 1;
    public static Integer TV = 2;
    public static Integer MUSIC= 3;
    public static Integer BOOKS = 4;

    /**
     * Builds a new HashMap on every call, so callers may change it freely; for example,
     * getMapping().get(TV) returns "TV".
     */
    public static Map<Integer, String> getMapping() {
        Map<Integer, String> mediaTypes = new HashMap<>();
        mediaTypes.put(MOVIE, "Movies");
        mediaTypes.put(MUSIC, "Music");
        mediaTypes.put(TV, "TV");
        mediaTypes.put(BOOKS, "Books");
        return mediaTypes;
    }
}
