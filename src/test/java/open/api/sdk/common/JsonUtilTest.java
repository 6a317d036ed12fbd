/*
 * Tests how JsonUtil.build reads a raw answer body: an error code yields an envelope, while a
 * success code, no code, or text that is not JSON yields null.
 */
package open.api.sdk.common;

import open.api.sdk.entity.BaseResponse;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class JsonUtilTest {

    @Test
    void capitalisedCodeWinsOverLowercase() {
        // With both Code and code present, the capitalised one is used.
        BaseResponse<Object> response = JsonUtil.build("{\"Code\":\"E1\",\"Message\":\"bad\",\"code\":\"E2\"}");
        assertEquals("E1", response.getCode());
        assertEquals("\"bad\"", response.getMessage());
        // A capitalised success code gives null even though the lowercase code is an error.
        assertNull(JsonUtil.build("{\"Code\":\"000000\",\"code\":\"E2\"}"));
    }

    @Test
    void lowercaseCodeGivesAnErrorEnvelopeUnlessSuccess() {
        BaseResponse<Object> response = JsonUtil.build("{\"code\":\"100001\",\"message\":\"unknown\"}");
        assertEquals("100001", response.getCode());
        assertEquals("\"unknown\"", response.getMessage());
        assertNull(JsonUtil.build("{\"code\":\"000000\",\"data\":1}"));
    }

    @Test
    void noCodeOrNoJsonIsAPayload() {
        assertNull(JsonUtil.build("{\"data\":1}"));
        assertNull(JsonUtil.build("eyJhbGciOi.x.y"));
    }
}
