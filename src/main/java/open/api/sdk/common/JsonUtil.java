/*
 * Turns a raw reply into a BaseResponse only when the reply carries a non-success code. It returns
 * null for a success code, for a missing code field, or for text that is not JSON. Callers read
 * null as "keep processing the reply".
 */
package open.api.sdk.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import open.api.sdk.entity.BaseResponse;

public class JsonUtil {
    private static String SUCCESS_CODE = "000000";

    public static <T> BaseResponse<T> build(String json) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode jsonNode = mapper.readTree(json);
            JsonNode jsonData = jsonNode.get("Code");
            // The capitalised "Code" field takes precedence; when present, the lower-case "code"
            // and "message" fields are never consulted.
            if (jsonData != null) {
                String code = jsonData.asText();
                if (!code.equals(SUCCESS_CODE)) {
                    //非成功响应
                    BaseResponse<T> response = new BaseResponse<>();
                    response.setCode(code);
                    jsonData = jsonNode.get("Message");
                    if (jsonData != null) {
                        // toString keeps the JSON form, so {"Code":"E1","Message":"bad"} yields
                        // code E1 and message "bad" with its quote marks included.
                        response.setMessage(jsonData.toString());
                    }
                    return response;
                } else {
                    return null;
                }
            }
            jsonData = jsonNode.get("code");
            if (jsonData == null) {
                return null;
            }
            String code = jsonData.asText();
            if (code.equals(SUCCESS_CODE)) {
                return null;
            }
            BaseResponse<T> response = new BaseResponse<>();
            response.setCode(code);
            jsonData = jsonNode.get("message");
            if (jsonData != null) {
                response.setMessage(jsonData.toString());
            }
            return response;
        } catch (Exception e) {
            // Parse failures are swallowed as null, so a non-JSON body falls through to signature
            // checking and decryption in the caller.
            return null;
        }
    }
}
