// Stand-in for net.minecraft.util.GsonHelper (Minecraft 1.20.1): typed reads from Gson trees with the game's errors.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private GsonHelper() {
    }

    private static String type(JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonArray()) return "an array";
        if (e.isJsonObject()) return "an object";
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return "a number (" + p.getAsString() + ")";
        if (p.isBoolean()) return "a boolean (" + p.getAsBoolean() + ")";
        return "a string (" + p.getAsString() + ")";
    }

    private static JsonElement member(JsonObject o, String key, String expected) {
        if (!o.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find " + expected);
        return o.get(key);
    }

    /** convertToString */
    public static String m_13805_(JsonElement e, String name) {
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + type(e));
    }

    /** convertToJsonObject */
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + type(e));
    }

    private static JsonPrimitive number(JsonElement e, String name, String expected) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsJsonPrimitive();
        throw new JsonSyntaxException("Expected " + name + " to be " + expected + ", was " + type(e));
    }

    /** getAsString(object, key) */
    public static String m_13906_(JsonObject o, String key) { return m_13805_(member(o, key, "a string"), key); }

    /** getAsString(object, key, fallback) */
    public static String m_13851_(JsonObject o, String key, String fallback) { return o.has(key) ? m_13906_(o, key) : fallback; }

    /** getAsBoolean(object, key) */
    public static boolean m_13912_(JsonObject o, String key) {
        JsonElement e = member(o, key, "a Boolean");
        if (e.isJsonPrimitive()) return e.getAsBoolean();
        throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + type(e));
    }

    /** getAsBoolean(object, key, fallback) */
    public static boolean m_13855_(JsonObject o, String key, boolean fallback) { return o.has(key) ? m_13912_(o, key) : fallback; }

    /** getAsFloat(object, key) */
    public static float m_13915_(JsonObject o, String key) {
        return number(member(o, key, "a Float"), key, "a Float").getAsFloat();
    }

    /** getAsFloat(object, key, fallback) */
    public static float m_13820_(JsonObject o, String key, float fallback) { return o.has(key) ? m_13915_(o, key) : fallback; }

    /** getAsInt(object, key) */
    public static int m_13927_(JsonObject o, String key) {
        return number(member(o, key, "a Int"), key, "a Int").getAsInt();
    }

    /** getAsInt(object, key, fallback) */
    public static int m_13824_(JsonObject o, String key, int fallback) { return o.has(key) ? m_13927_(o, key) : fallback; }

    /** getAsJsonArray(object, key) */
    public static JsonArray m_13933_(JsonObject o, String key) {
        JsonElement e = member(o, key, "a JsonArray");
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + type(e));
    }
}
