/*
 * Stand-in for Apache HttpClient's org.apache.http.cookie.SetCookie2 under the package name the
 * project imports: only the members this project calls (setPersistent is the original's setDiscard).
 */
package cookie.api;

public interface SetCookie2 extends SetCookie {

    void setComment(String comment);

    void setPersistent(boolean persistent);

    int[] getPorts();

    void setPorts(int[] ports);
}
