/*
 * Converts between strings, Base64 text and JSON objects, with a URL-safe form that replaces the
 * three Base64 symbols that have meaning in URLs. encodeJsonObject serialises an object,
 * Base64-encodes its UTF-8 bytes and applies toUrlSafeBase64; decodeJsonObject undoes those steps
 * in reverse, so the two round-trip. Null or empty input yields an empty string or an empty
 * JSONObject, never null.
 */
package app.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class Base64Codec
{
    public static String encodeBase64(String p_input)
    {
        p_input = StringUtils.orEmpty(p_input);

        if (p_input.length() <= 0)
        {
            return "";
        }

        String encodedString = null;

        try
        {
            encodedString = Base64.encodeToString(p_input.getBytes("UTF-8"), Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }

        return encodedString != null ? encodedString : "";
    }

    public static String decodeBase64(String p_input)
    {
        p_input = StringUtils.orEmpty(p_input);

        if (p_input.length() <= 0)
        {
            return "";
        }

        String decodedString = null;

        try
        {
            // The bytes become text in the platform default charset, which on Android is UTF-8.
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, and this method
            // does not catch it.
            decodedString = new String(Base64.decode(p_input.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        catch (UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }

        return decodedString != null ? decodedString : "";
    }

    public static String toUrlSafeBase64(String p_input)
    {
        // /, +, =
        // !, -, _

        p_input = StringUtils.orEmpty(p_input);

        // Standard Base64 never contains !, - or _, so the swap can be undone exactly: "a+b/c="
        // becomes "a-b!c_", and toStandardBase64 turns it back. replaceAll takes a regex, which is
        // why the plus is escaped.
        return p_input.length() > 0 ? p_input.replaceAll("/", "!").replaceAll("\\+", "-").replaceAll("=", "_") : "";
    }

    public static String toStandardBase64(String p_input)
    {
        // /, +, =
        // !, -, _

        p_input = StringUtils.orEmpty(p_input);

        return p_input.length() > 0 ? p_input.replaceAll("!", "/").replaceAll("-", "+").replaceAll("_", "=") : "";
    }

    public static JSONObject decodeJsonObject(String p_input)
    {

        p_input = StringUtils.orEmpty(p_input);

        if (p_input.length() > 0)
        {
            JSONObject jo = null;

            try
            {
                // Any exception thrown while decoding or parsing is caught below, so a caller gets
                // an empty object rather than an error.
                p_input = toStandardBase64(p_input);

                if (p_input.length() > 0)
                {
                    String decodedString = null;

                    try
                    {
                        decodedString = new String(Base64.decode(p_input.getBytes("UTF-8"), Base64.NO_WRAP));
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        uee.printStackTrace();
                    }

                    // Decoded text that is blank skips parsing and leaves the result as an empty
                    // object.
                    if (decodedString != null && decodedString.trim().length() > 0)
                    {
                        jo = JsonUtils.toJsonObject(decodedString);
                    }
                }
            }
            catch(Exception ignore){
                ignore.printStackTrace();
            }

            return jo != null ? jo : new JSONObject();
        }

        return new JSONObject();
    }

    public static String encodeJsonObject(JSONObject p_input)
    {

        if (p_input == null)
        {
            return "";
        }

        String jsonString = p_input.toString();

        if (jsonString.length() > 0)
        {
            String encodedString = null;

            try
            {
                encodedString = Base64.encodeToString(jsonString.getBytes("UTF-8"), Base64.NO_WRAP);
            }
            catch (UnsupportedEncodingException uee)
            {
                uee.printStackTrace();
            }

            return toUrlSafeBase64(encodedString != null ? encodedString : "");
        }
        else
        {
            return "";
        }
    }
}
