/*
 * Holds one action's parameters and turns them into a JSON object; the setters return this so
 * calls can chain before toJson.
 */
package app.helper;

import org.json.JSONObject;

public class ActionParams {

  private String action;
  private String label;
  private String url;
  private String mode;
  private boolean necessaryLogin;

  public JSONObject toJson() {
    JSONObject jo = new JSONObject();

    JsonUtils.putString(jo, "action", action);
    JsonUtils.putString(jo, "label", label);
    JsonUtils.putString(jo, "url", url);
    JsonUtils.putString(jo, "mode", mode);
    // The flag goes out as the text "true" or "false", not as a JSON boolean.
    JsonUtils.putString(jo, "necessaryLogin", String.valueOf(necessaryLogin));

    return jo;
  }

  public ActionParams setMode(String mode) {
    this.mode = mode;
    return this;
  }

  public ActionParams setUrl(String url) {
    this.url = url;
    return this;
  }
}
