package com.belrovik.onetouch.common.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

import java.util.List;

/**
 * Jackson 1.x bridge between the portal's JSON and the model classes. Keys that have no field in
 * the model are skipped. Parse and write failures are thrown as RuntimeException, so callers'
 * catch (Exception) blocks handle them.
 */
public class JsonParser {

    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Reads json into a new object of the same class as object, which only names the target
     * class. The JSON text "null" gives null.
     */
    public static Object JsonToJavaBean(String json, Object object) {
        try {
            return mapper.readValue(json, object.getClass());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a JSON array of objects of class cls and adds them to list, which is returned. The
     * JSON text "null" adds nothing.
     */
    public static List JsonToJavaBeanList(String json, List list, Class<?> cls) {
        try {
            JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, cls);
            List<?> parsed = mapper.readValue(json, type);
            if (parsed != null) {
                list.addAll(parsed);
            }
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String ObjectToJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
