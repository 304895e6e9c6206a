/*
 * Parses JSON into an instance of the given class with one shared Gson, printing the error and
 * returning null when the syntax is malformed.
 */
package download;

import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    private static final com.google.gson.Gson gson = new com.google.gson.Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        try {
            result = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }
}
