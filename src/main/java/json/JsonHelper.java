/*
 * Parses JSON text into a map through one static Gson that is built once and reused by every call.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON 文本转 Map：整数读成 Long，小数读成 Double；不是 JSON 对象时抛出 JsonSyntaxException
 */
public class JsonHelper {
    /**
     * With LONG_OR_DOUBLE, {"n":3} gives n as Long 3 and {"n":2.5} gives Double 2.5, where Gson's
     * default would give 3.0 for the first.
     */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static Map<String, Object> parseMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
