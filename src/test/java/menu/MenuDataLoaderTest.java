/*
 * Loads a fixed menu JSON into MenuDataLoader, sets both flags before parseMenus, and checks which
 * categories, menus and sub-menus are kept. It also checks their order, with each kept item
 * re-indexed from 0 within its own list.
 */
package menu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuDataLoaderTest {

    /**
     * Shop holds a menu marked showLogin false, a login menu with a dist-only and a plain
     * sub-menu, and an unflagged Help; My page needs login. Logged in as MEMBER, the showLogin
     * false menu and the dist-only sub-menu are expected to drop out.
     */
    private static final String MENU = "{\"categoryMenuList\":["
            + "{\"categoryTitle\":\"Shop\",\"menuId\":\"C1\",\"showAlways\":\"true\",\"menuList\":["
            + "  {\"menuTitle\":\"Guest deals\",\"menuLink\":\"/g\",\"option\":\"WEBVIEW\",\"showLogin\":\"false\"},"
            + "  {\"menuTitle\":\"Members\",\"menuLink\":\"/m\",\"option\":\"BROWSER\",\"showLogin\":\"true\",\"subMenuList\":["
            + "    {\"subMenuTitle\":\"Dist only\",\"subMenuLink\":\"/d\",\"showLogin\":\"true\",\"showDist\":\"true\"},"
            + "    {\"subMenuTitle\":\"Orders\",\"subMenuLink\":\"/o\",\"showLogin\":\"true\"}]},"
            + "  {\"menuTitle\":\"Help\",\"menuLink\":\"/h\"}]},"
            + "{\"categoryTitle\":\"My page\",\"menuId\":\"C2\",\"showLogin\":\"true\"}]}";

    private static List<String> titles(ArrayList items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            MenuItem menu = (MenuItem) item;
            // Joins title and position, as in Members#0, so one list comparison checks both what
            // was kept and its new index.
            titles.add(menu.title + "#" + menu.index);
        }
        return titles;
    }

    private static MenuDataLoader load(boolean login, String memberType) {
        MenuDataLoader loader = new MenuDataLoader(RuntimeEnvironment.getApplication());
        loader.setJson(MENU);
        loader.setDistMode(login);
        loader.setChannel(memberType);
        loader.parseMenus();
        return loader;
    }

    @Test
    public void loggedInMenuShowsMemberEntriesAndDistOnlyForDistMembers() {
        MenuDataLoader member = load(true, "MEMBER");
        assertEquals(List.of("Shop#0", "My page#1"), titles(member.getMenus()));
        assertEquals(List.of("Members#0", "Help#1"), titles(member.getSubMenus(0)));
        MenuItem members = (MenuItem) member.getSubMenus(0).get(0);
        assertEquals("/m", members.link);
        assertEquals("BROWSER", members.option);
        assertEquals(List.of("Orders#0"), titles(members.subMenus));

        // With member type dist the dist-only sub-menu is kept, so Orders moves from index 0 to
        // index 1.
        MenuItem distMembers = (MenuItem) load(true, "dist").getSubMenus(0).get(0);
        assertEquals(List.of("Dist only#0", "Orders#1"), titles(distMembers.subMenus));
    }
}
