package unnamed;

import android.content.Intent;

/**
 * Answers of the user's consent dialogs, which InputManager hands on to MainController.
 */
public interface RotationListener {
    // the screen freeze is released
    void onDismiss();

    // capture request answer: 1 continue, 2 once
    void onOptionChanged(int waitLimit, int alertLimit);

    // result of the screen-capture consent
    void onActivityResult(int resultCode, Intent data, int what);

    // size of the screenshots the agent asked for
    void onStateChanged(int event, int state);
}
