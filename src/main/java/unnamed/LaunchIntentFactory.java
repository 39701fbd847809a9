/*
 * Builds an intent that launches a given component as a main entry point, choosing the build
 * strategy once by SDK level. The static block stores one strategy in impl when the class loads,
 * and createLaunchIntent only delegates to it. All three strategies produce an ACTION_MAIN intent
 * with CATEGORY_LAUNCHER and the given component.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

public final class LaunchIntentFactory {

    private static LaunchIntentStrategy impl;

    static {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            impl = new Api15LaunchIntentFactory();
        } else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new Api11LaunchIntentFactory();
        } else {
            impl = new BaseLaunchIntentFactory();
        }
    }

    public static Intent createLaunchIntent(ComponentName componentName) {
        return impl.createLaunchIntent(componentName);
    }

    interface LaunchIntentStrategy {

        Intent createLaunchIntent(ComponentName componentName);
    }

    /**
     * Adds nothing, so API 15 and above use the makeMainActivity path of its parent.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    static class Api15LaunchIntentFactory extends Api11LaunchIntentFactory {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class Api11LaunchIntentFactory extends BaseLaunchIntentFactory {

        @Override
        public Intent createLaunchIntent(ComponentName componentName) {
            return Intent.makeMainActivity(componentName);
        }
    }

    static class BaseLaunchIntentFactory implements LaunchIntentStrategy {

        @Override
        public Intent createLaunchIntent(ComponentName componentName) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            return intent;
        }
    }
}
