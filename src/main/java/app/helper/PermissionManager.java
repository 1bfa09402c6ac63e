/*
 * Wraps Android runtime permission checks and requests behind one process-wide instance.
 * setApplication must be called first, since isAllGranted checks against that context.
 * requestPermissions stores a single pending listener and asks the system through the activity.
 * The activity's permission result then has to be passed to handleRequestResult, which hands it to
 * that listener once and clears it. Only one request can be pending at a time, because a new call
 * replaces the stored listener.
 */
package app.helper;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionManager {

  private static final boolean debug = Logger.isVerbose();
  /**
   * Created lazily under lock, so concurrent first calls to getInstance still share one object.
   */
  private static PermissionManager instance;
  private static final Object lock = new Object();
  private PermissionResultListener listener;

  private PermissionManager() {}

  public static PermissionManager getInstance() {
    synchronized (lock){
      if (instance == null){
        instance = new PermissionManager();
      }
      return instance;
    }
  }

  private Application application;

  public void setApplication(Application application) {
    this.application = application;
  }

  public interface PermissionResultListener {

    void onPermissionsResult(int requestCode, boolean isAllGranted, String[] permissions, int[] grantResults);

    void onNoPermissionsNeeded(int requestCode);
  }

  public boolean isAllGranted(ArrayList<String> permissions) {
    int listSize = permissions.size();
    // An empty list counts as not granted, so a false result cannot be read as "something is still
    // missing".
    if (listSize <= 0) return false;

    for (int i = 0; i < listSize; i++) {
      String permission = permissions.get(i);
      if (debug)
        Logger.logDebugObjects("PermissionManager", "isAllGranted permission = ", permission, " [ ", i, " ]");

      // A null or blank entry, or the word "null", fails the whole check, following
      // StringUtils.hasValue.
      if (!StringUtils.hasValue(permission)) {
        return false;
      } else {
        int permissionCheck = PackageManager.PERMISSION_DENIED;
        try {
          permissionCheck = ContextCompat.checkSelfPermission(application, permission);
          if (debug)
            Logger.logDebugObjects("PermissionManager", "isAllGranted permission = ",permission, " [ ", i, " ]" , " permissionCheck = ", permissionCheck);
        } catch (Exception e) {
          e.printStackTrace();
          // Any exception from the check is treated as a denial rather than passed to the caller.
          return false;
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    }

    return true;
  }

  public void handleRequestResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    final int permissionsLe = permissions.length;
    final int grantResultsLe = grantResults.length;

    if (debug)
      Logger.logDebugObjects("PermissionManager", "onActivityPermissionsResult requestCode = ", requestCode, " permissionsLe = ", permissionsLe, " grantResultsLe = ", grantResultsLe);

    for (int i = 0; i < permissionsLe; i++) {
      String permission = permissions[i];
      if (debug)
        Logger.logDebugObjects("PermissionManager", "onActivityPermissionsResult permission = ", permission, " [ ", i, " ]");
    }

    // A request the system interrupts comes back with empty arrays: a cancellation, not a grant.
    boolean allGranted = grantResultsLe > 0;
    // One denied entry is enough to report false; permissions and grantResults are passed on
    // unchanged, so the listener can see which entry was denied.
    for (int i = 0; i < grantResultsLe; i++) {
      int grantResult = grantResults[i];
      if (debug)
        Logger.logDebugObjects("PermissionManager", "onActivityPermissionsResult grantResult = ", grantResult, " [ ", i, " ]");
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        allGranted = false;
      }
    }

    if (listener != null) {
      PermissionResultListener permissionListener = listener;
      // The listener is cleared before it runs, so it fires at most once per request and may
      // itself start a new request without that request's listener being wiped afterwards.
      listener = null;

      permissionListener.onPermissionsResult(requestCode, allGranted, permissions, grantResults);

    } else {
      if (debug)
        Logger.logDebugTagged("PermissionManager", "onActivityPermissionsResult mResPermissionsListener null");
    }
  }

  public void requestPermissions(@NonNull Activity activity, @NonNull ArrayList<String> permissions, int requestCode, @Nullable PermissionResultListener listener) {
    this.listener = listener;

    // With nothing to request, the system is never asked; the listener is cleared and gets
    // onNoPermissionsNeeded synchronously instead.
    if (permissions.size() == 0) {
      PermissionResultListener permissionListener = this.listener;
      this.listener = null;
      if (permissionListener != null) permissionListener.onNoPermissionsNeeded(requestCode);

    } else {
      String[] permissionsArray = permissions.toArray(new String[]{});
      ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
    }
  }

}
