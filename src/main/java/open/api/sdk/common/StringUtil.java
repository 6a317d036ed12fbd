/*
 * JSON and form helpers shared by the SDK: one Jackson mapper writes objects and reads them back
 * into the generic type a TypeReference names, and map2Form builds a query string with
 * URLEncodedUtils.
 */
package open.api.sdk.common;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class StringUtil {
    // ObjectMapper is thread-safe once configured, so one instance serves every call.
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String writeJsonObject(Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }

    /**
     * The TypeReference carries the full generic type, such as BaseResponse<Map<String, Object>>,
     * which a Class object would lose.
     */
    public static <T> T readJsonObject(String json, TypeReference<T> typeReference) throws IOException {
        return MAPPER.readValue(json, typeReference);
    }

    /**
     * k1=v1&amp;k2=v2, names and values URL-encoded as UTF-8; a null or empty map gives "".
     */
    public static String map2Form(Map<String, String> params) {
        // Pairs keep the map's iteration order, so a LinkedHashMap of orderNo=A-1 then note="paid
        // & done" gives orderNo=A-1&note=paid+%26+done.
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        return URLEncodedUtils.format(pairs, StandardCharsets.UTF_8);
    }
}
