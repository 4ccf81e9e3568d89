package com.midedor.drawboard.domain.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    /**
     * Returns true when the app may write to external storage. Otherwise asks the user for it with
     * request code 112, which the activity's onRequestPermissionsResult answers, and returns false.
     */
    public static boolean checkWriteStoragePermissions(Activity activity){
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        return false;
    }
}
