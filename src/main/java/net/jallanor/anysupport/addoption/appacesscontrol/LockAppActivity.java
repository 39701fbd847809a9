/*
 * Blocks an app during a session until the user picks what to do with it. The package named in the
 * PACKAGE_NAME extra is shown by its label. One button adds it to the session's allowed list, one
 * saves it as always accessible, and one sends the user to the home screen. The activity finishes
 * after any button, and Back acts as the leave button. onNewIntent refreshes the package, so a
 * screen already open can be reused for another app.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.jallanor.anysupportMobile.bonabank.R;

import unnamed.AppAccessManager;
import unnamed.AppManager;
import unnamed.RemoteControlConfig;

/**
 * Shown over an app that is not allowed during the session (extra PACKAGE_NAME). The user allows
 * it for this session, allows it always, or leaves it for the home screen.
 */
public class LockAppActivity extends Activity implements View.OnClickListener {
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_lock_app);
        findViewById(R.id.button_lock_allow_once).setOnClickListener(this);
        findViewById(R.id.button_lock_allow_always).setOnClickListener(this);
        findViewById(R.id.button_lock_leave).setOnClickListener(this);
        showPackage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPackage(intent);
    }

    private void showPackage(Intent intent) {
        packageName = intent.getStringExtra("PACKAGE_NAME");
        ((TextView) findViewById(R.id.text_lock_app_name)).setText(AppManager.getApplicationLabel(this, packageName));
    }

    @Override
    public void onClick(View v) {
        AppAccessManager manager = RemoteControlConfig.getInstance().appAccessManager;
        switch (v.getId()) {
            case R.id.button_lock_allow_once:
                manager.addAllowedApp(packageName);
                openApp();
                break;
            case R.id.button_lock_allow_always:
                manager.saveAccessibleApp(packageName);
                openApp();
                break;
            case R.id.button_lock_leave:
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                break;
        }
        // Runs after every button, so the lock screen closes whether the app or the home screen
        // was opened.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the leave button: home screen, then finish.
        findViewById(R.id.button_lock_leave).performClick();
    }

    private void openApp() {
        // This is null when the package has no launcher activity; then only the lock screen
        // closes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(launch);
        }
    }
}
