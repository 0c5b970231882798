package it.dallania.seta.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Helper class for permission management. To be used inside an Activity/Fragment class.
 *
 * The REQUEST_CODE for request of each single permission is calculated at runtime so that
 * the programmer does not go crazy to compose them.
 *
 * The suggested permission name to be passed to the constructors etc. is, e.g.
 * Manifest.permission.CAMERA. In this way, double checking of the permission
 * being requested that can occur without constraining the IDE.
 *
 */
public class PermissionHelper {
    protected Activity mActivity;
    protected int mPermissionRequestId;

    public static final int REQUEST_BASE_NUM = 3000;
    private static int sRequestCounter = 0;

    public PermissionHelper(Activity activity){
        mActivity = activity;
        // Ids start at 3001 (counter 0 + 3000 + 1), then 3002 and so on, one per instance. Match
        // it in onRequestPermissionsResult through getPermissionRequestId.
        mPermissionRequestId = sRequestCounter++ + REQUEST_BASE_NUM+1;
    }

    /**
     * With no activity the permission is reported as granted.
     */
    public boolean isNotPermissionGrant(String permission) {
        if (mActivity == null) { return false;}
        return ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always returns true. The outcome arrives later in the activity's permission-result callback.
     */
    public boolean requestPermission(String permission) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, mPermissionRequestId);
        return true;
    }

    public int getPermissionRequestId() {
        return mPermissionRequestId;
    }
}
