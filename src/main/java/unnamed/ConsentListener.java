package unnamed;

import android.content.Intent;

/**
 * Answers of the user's consent dialogs, which InputManager hands on to MainController.
 */
public interface ConsentListener {
    // the screen freeze is released
    void onFreezeReleased();

    // capture request answer: 1 continue, 2 once
    void onCaptureRequestAnswer(int answer, int unused);

    // result of the screen-capture consent
    void onActivityResult(int resultCode, Intent data, int agentId);

    // size of the screenshots the agent asked for
    void onCaptureSizeRequested(int width, int height);
}
