/*
 * Holds permission lists and integer codes, and filters a set of permissions down to those the app
 * does not hold. The static block fills permissionCodes once per process. On MIUI it maps single
 * permission names to the PERM_ constants, except microphone, which stays keyed by its group name.
 * Elsewhere it maps permission group names to the GROUP_ constants, so the same map expects
 * different kinds of key depending on the device. filterDeniedPermissions checks each name
 * separately through PermissionChecker.
 */
package ks.cm.antivirus.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alterel.security.util.MiuiHelper;

import java.util.ArrayList;

public final class PermissionUtil {
    /**
     * The map stores the values these fields hold when the class loads, so later assignments to
     * them do not reach permissionCodes.
     */
    public static int GROUP_CAMERA = 0;
    public static int GROUP_CONTACTS = 1;
    public static int GROUP_LOCATION = 2;
    public static int GROUP_PHONE = 3;
    public static int GROUP_SMS = 4;
    public static int GROUP_STORAGE = 5;
    public static int GROUP_MICROPHONE = 6;

    /**
     * PERM_ and GROUP_ values overlap, with 0 meaning camera in both, so a code from
     * permissionCodes must be read against whichever set the static block chose.
     */
    public static int PERM_CAMERA = 0;
    public static int PERM_READ_CONTACTS = 1;
    public static int PERM_READ_CALL_LOG = 2;
    public static int PERM_READ_PHONE_STATE = 3;
    public static int PERM_CALL_PHONE = 4;
    public static int PERM_READ_SMS = 5;
    public static int PERM_STORAGE = 6;
    public static int PERM_LOCATION = 7;
    public static int PERM_PROCESS_OUTGOING_CALLS = 8;
    public static int PERM_MICROPHONE = 9;

    public static String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS,
    };
    public static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private static int requestCode = -1;
    private static int[] grantedResults;
    private static int[] deniedResults;
    private static boolean initialized;
    private static ArrayMap<Integer, String[]> permissionsByRequest = new ArrayMap<>(5);
    private static ArrayMap<String, Integer> permissionCodes;

    static {
        // Decided once when the class loads; MIUI devices get keys for single permissions, other
        // devices get keys for groups.
        boolean isMiui = MiuiHelper.isMiui();
        if(!isMiui) {
            permissionCodes = new ArrayMap<>(9);
            permissionCodes.put("android.permission-group.CAMERA", GROUP_CAMERA);
            permissionCodes.put("android.permission-group.CONTACTS", GROUP_CONTACTS);
            permissionCodes.put("android.permission-group.LOCATION", GROUP_LOCATION);
            permissionCodes.put("android.permission-group.PHONE", GROUP_PHONE);
            permissionCodes.put("android.permission-group.SMS", GROUP_SMS);
            permissionCodes.put("android.permission-group.STORAGE", GROUP_STORAGE);
            permissionCodes.put("android.permission-group.MICROPHONE", GROUP_MICROPHONE);
        } else {
            permissionCodes = new ArrayMap<>(11);

            permissionCodes.put("android.permission.CAMERA", PERM_CAMERA);
            permissionCodes.put("android.permission.READ_CONTACTS", PERM_READ_CONTACTS);
            permissionCodes.put("android.permission.READ_CALL_LOG", PERM_READ_CALL_LOG);
            permissionCodes.put("android.permission.READ_PHONE_STATE", PERM_READ_PHONE_STATE);
            permissionCodes.put("android.permission.CALL_PHONE", PERM_CALL_PHONE);
            permissionCodes.put("android.permission.READ_SMS", PERM_READ_SMS);

            // Read and write storage share PERM_STORAGE, and both location permissions share
            // PERM_LOCATION, so looking up either name of a pair gives the same code.
            permissionCodes.put("android.permission.READ_EXTERNAL_STORAGE", PERM_STORAGE);
            permissionCodes.put("android.permission.WRITE_EXTERNAL_STORAGE", PERM_STORAGE);

            permissionCodes.put("android.permission.ACCESS_COARSE_LOCATION", PERM_LOCATION);
            permissionCodes.put("android.permission.ACCESS_FINE_LOCATION", PERM_LOCATION);

            permissionCodes.put("android.permission.PROCESS_OUTGOING_CALLS", PERM_PROCESS_OUTGOING_CALLS);
            // Keyed by the group name, so a single microphone permission name such as
            // android.permission.RECORD_AUDIO finds no code in this map.
            permissionCodes.put("android.permission-group.MICROPHONE", PERM_MICROPHONE);
        }

    }

    /**
     * Returns a new array and never null: null input gives an empty array, and null or empty names
     * are skipped. The result keeps input order, and a denied name given twice appears twice.
     */
    public static String[] filterDeniedPermissions(Context context, String... permissions){
        if(permissions == null){
            return new String[0];
        }
        ArrayList<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            if(!TextUtils.isEmpty(permissions[i])){
                // Below API 16, READ_EXTERNAL_STORAGE is left out of the result, as if it were
                // granted.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    continue;
                }
                try {
                    // PermissionChecker also reports app-op denials, so a permission granted in
                    // the manifest can still end up in the result.
                    if (PermissionChecker.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                } catch (SecurityException ignored) {
                    // A SecurityException from the check counts the permission as denied instead
                    // of stopping the loop.
                    deniedPermissions.add(permissions[i]);
                }
            }
        }
        String[] deniedPerms = new String[deniedPermissions.size()];
        return deniedPermissions.toArray(deniedPerms);
    }
}
