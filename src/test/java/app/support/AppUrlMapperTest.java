package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.helper.Logger;
import app.helper.StringCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUrlMapperTest {

    @Test
    public void webPathsMapToAppPathsByExactKey() {
        assertEquals("/app/my/OrderList", AppUrlMapper.webToAppLinks.get("../myoffice/myoffice03.html"));
        assertNull(AppUrlMapper.webToAppLinks.get("../myoffice/myoffice03.html?x=1"));
        assertEquals("goVolumeChatbot()", AppUrlMapper.webToScriptCalls.get("../myoffice/myoffice13_01.html"));
    }

    @Test
    public void aroLinksResolveByFirstMatchAndNeedTheirParameter() {
        assertEquals("/app/ro/aroShop/detail/18155396",
                AppUrlMapper.resolveAroLink("https://x/ShoppingProductDetail.html?pd_id=18103292"));
        assertEquals("", AppUrlMapper.resolveAroLink("https://x/ShoppingProductDetail.html?pd_id=1"));
        assertEquals("/app/ro/aroShop/fifteenthIntroduce",
                AppUrlMapper.resolveAroLink("MyAroIntro.html?isYnSelectTab15Aro=Y"));
        assertEquals("", AppUrlMapper.resolveAroLink("MyAroIntro.html"));
        assertEquals("", AppUrlMapper.resolveAroLink(""));
    }

    @Test
    public void serverFollowsTheLogPrefixAndLocalReadsItsSetting() {
        String prefix = Logger.logPrefix;
        try {
            Logger.logPrefix = "REAL";
            assertEquals("https://www.shop.example", AppUrlMapper.getServerUrl());
            Logger.logPrefix = "LOCAL";
            System.clearProperty("app.localServer");
            assertEquals("http://192.168.10.62", AppUrlMapper.getServerUrl());
            System.setProperty("app.localServer", "http://127.0.0.1:8099");
            assertEquals("http://127.0.0.1:8099", AppUrlMapper.getServerUrl());
        } finally {
            Logger.logPrefix = prefix;
            System.clearProperty("app.localServer");
        }
    }

    @Test
    public void stringCodecRoundTripsUtf8AndFormEncodes() {
        String text = "상품 search+1";
        assertEquals(text, StringCodec.decodeBase64(StringCodec.encodeBase64(text)));
        assertNull(StringCodec.encodeBase64(null));
        assertEquals("a+b%26c%3D%EC%83%81", StringCodec.urlEncode("a b&c=상"));
    }
}
