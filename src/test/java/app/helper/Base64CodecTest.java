/*
 * Checks that Base64Codec round-trips a JSON object through its URL-safe Base64 form, and returns
 * empty values for bad input.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64CodecTest {

    @Test
    public void jsonTravelsInTheUrlSafeFormAndBadInputGivesEmpty() throws Exception {
        JSONObject data = new JSONObject().put("url", "/app/sp/Cart?a=1&b=??>>").put("mode", "CHATBOT");
        String encoded = Base64Codec.encodeJsonObject(data);
        // The encoded form has no /, + or = padding, so it can sit in a URL unescaped.
        assertFalse(encoded.contains("/") || encoded.contains("+") || encoded.contains("="));
        // Compared through toString, so the keys and values must come back unchanged.
        assertEquals(data.toString(), Base64Codec.decodeJsonObject(encoded).toString());
        // Input that does not decode to a JSON object gives an empty object rather than an
        // exception.
        assertEquals(0, Base64Codec.decodeJsonObject("bm90IGpzb24").length());
        // Null input gives "" rather than null.
        assertEquals("", Base64Codec.decodeBase64(null));
    }
}
