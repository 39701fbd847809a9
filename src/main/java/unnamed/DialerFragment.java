/*
 * Lets the user enter a numeric access code and connect. Connect checks the code with
 * parseAccessCode and, when it is valid, disables itself and hands the code to the host activity
 * through DialerListener.onInitResult. The activity then calls updateDialState with the login
 * result, which picks the message and re-enables the button unless the login succeeded. It also
 * calls updateDialError, which moves to the connected screen once the session starts. Cancel shows
 * the end screen and resets the button and message.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

/**
 * The user types the access code the agent gave and connects; each login result is shown.
 */
public class DialerFragment extends Fragment implements View.OnClickListener {
    /**
     * Indexed by login result code, so entry i is the message for result i; codes outside 0..4
     * fall back to the result-3 message.
     */
    private static final int[] RESULT_MESSAGES = {R.string.dial_result_0, R.string.dial_result_1,
            R.string.dial_result_2, R.string.dial_result_3, R.string.dial_result_4};

    private DialerListener listener;
    private RemoteControlConfig settings = RemoteControlConfig.getInstance();
    private EditText codeEdit;
    private TextView messageText;
    private View connectButton;

    public interface DialerListener {
        void navigate(MainActivity.FragmentId fragmentId);

        void onInitResult(int accessCode);

        void showEndFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_dialer, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DialerListener, or this cast throws ClassCastException
        // on attach.
        listener = (DialerListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found through the activity, which works here because onCreateView has already
        // inflated and attached the layout.
        BrandUtil.applyLogo(getActivity());
        codeEdit = (EditText) getActivity().findViewById(R.id.edit_dialer_code);
        messageText = (TextView) getActivity().findViewById(R.id.text_dialer_message);
        connectButton = getActivity().findViewById(R.id.button_dialer_connect);
        connectButton.setOnClickListener(this);
        getActivity().findViewById(R.id.button_dialer_cancel).setOnClickListener(this);
        // Pre-fills the field from the config's accessCodeOverride.
        codeEdit.setText(settings.accessCodeOverride);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dialer_connect:
                int code = parseAccessCode(codeEdit.getText().toString());
                if (code < 0) {
                    messageText.setText(R.string.dial_invalid_code);
                } else {
                    // Disabled so a second tap can't start another login while this one runs;
                    // updateDialState turns it back on for any result but 0.
                    connectButton.setEnabled(false);
                    messageText.setText(R.string.dial_connecting);
                    listener.onInitResult(code);
                }
                break;
            case R.id.button_dialer_cancel:
                listener.showEndFragment();
                connectButton.setEnabled(true);
                messageText.setText("");
                break;
        }
    }

    /**
     * The access code as a number, or -1 when it is empty, not a number or out of range.
     */
    public static int parseAccessCode(String text) {
        String code = text.trim();
        // Only one to nine digits pass, and the largest, 999999999, is below Integer.MAX_VALUE, so
        // parseInt can't overflow. A sign, an inner space or ten digits give -1. Example: " 0042 "
        // trims to "0042" and returns 42.
        if (!code.matches("[0-9]{1,9}")) {
            return -1;
        }
        return Integer.parseInt(code);
    }

    /**
     * The login result: 0 logged in, 1 no connection or bad code, 2 refused, 3 protocol error,
     * 4 permission refused.
     */
    public void updateDialState(int result) {
        // Example: result 2 shows dial_result_2, while 7 or -1 shows dial_result_3.
        messageText.setText(result >= 0 && result < RESULT_MESSAGES.length ? RESULT_MESSAGES[result] : R.string.dial_result_3);
        // The button stays disabled only after a successful login (0).
        connectButton.setEnabled(result != 0);
    }

    /**
     * 0: the session has started.
     */
    public void updateDialError(int error) {
        if (error == 0) {
            listener.navigate(MainActivity.FragmentId.FRAGMENT_CONNECTED);
        }
    }
}
