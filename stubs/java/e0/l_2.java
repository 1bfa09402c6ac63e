/*
 * Stand-in for Apache HttpCore's org.apache.http.message.BasicNameValuePair under the renamed form
 * the project imports.
 */
package e0;

import a.y_2;

public class l_2 implements y_2 {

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
