package download;

import com.google.gson.JsonSyntaxException;

public class JsonUtils {

    private static final c9.d_2 gson = new c9.d_2();

    /**
     * Returns null when parsing throws JsonSyntaxException. Any other exception reaches the
     * caller.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T t = null;
        try {
            t = (T) gson.h(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }
}
