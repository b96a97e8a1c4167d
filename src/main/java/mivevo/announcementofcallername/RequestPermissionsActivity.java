/*
 * Asks for the runtime permissions that CallService needs to hear calls and SMS and to look the
 * caller up in the contacts, and closes when the answer comes.
 */
package mivevo.announcementofcallername;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsActivity extends Activity {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS};

    /** Starts this activity only when one of the permissions is not granted yet. */
    public static void startPermissionActivity(Activity activity) {
        if (!missingPermissions(activity).isEmpty()) {
            activity.startActivity(new Intent(activity, RequestPermissionsActivity.class));
        }
    }

    private static List<String> missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(missingPermissions(this).toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
