/*
 * Stand-in for Apache HttpCore's org.apache.http.message.BasicNameValuePair under the renamed form
 * the project imports; also serves as a header (a.e_2), which has the same name and value.
 */
package e0;

import a.e_2;
import a.y_2;

public class l_2 implements y_2, e_2 {

    private final String name;
    private final String value;

    public l_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
