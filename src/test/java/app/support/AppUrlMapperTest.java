/*
 * Checks resolveAroLink. A known page link maps to an in-app path, while a link missing its
 * required parameter or value, or an empty link, gives "".
 */
package app.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUrlMapperTest {

    @Test
    public void aroLinksResolveByFirstMatchAndNeedTheirParameter() {
        assertEquals("/app/ro/aroShop/detail/18155396",
                AppUrlMapper.resolveAroLink("https://x/ShoppingProductDetail.html?pd_id=18103292"));
        // The same page with a different pd_id has no mapping and gives "".
        assertEquals("", AppUrlMapper.resolveAroLink("https://x/ShoppingProductDetail.html?pd_id=1"));
        assertEquals("/app/ro/aroShop/fifteenthIntroduce",
                AppUrlMapper.resolveAroLink("MyAroIntro.html?isYnSelectTab15Aro=Y"));
        // Without the tab parameter, the intro page does not match.
        assertEquals("", AppUrlMapper.resolveAroLink("MyAroIntro.html"));
        assertEquals("", AppUrlMapper.resolveAroLink(""));
    }
}
