/*
 * Gives the app processes that ActivityManager reports as running; the platform may return null
 * here, and callers then get a new empty list instead.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProcessLister {

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        return processes != null ? processes : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }
}
