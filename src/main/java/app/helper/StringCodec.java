/*
 * Base64 and URL encoding over UTF-8 text. Unlike Base64Codec, null passes through as null and
 * empty input is encoded rather than short-circuited. When UnsupportedEncodingException is thrown,
 * the input comes back unchanged.
 */
package app.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class StringCodec
{
    public static String encodeBase64(String p_string)
    {
        if (p_string == null)
        {
            return null;
        }

        try
        {
            p_string = Base64.encodeToString(p_string.getBytes("UTF-8"), Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }

        return p_string;
    }

    public static String decodeBase64(String p_string)
    {
        if (p_string == null)
        {
            return null;
        }

        try
        {
            p_string = new String(Base64.decode(p_string.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        catch (UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }

        return p_string;
    }

    public static String urlEncode(String p_string)
    {
        try
        {
            // Uses form encoding, so "a b&c" becomes "a+b%26c".
            p_string = URLEncoder.encode(p_string, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }

        return p_string;
    }


}
