// Stand-in for react-native-callkeep's VoiceConnectionService: setAvailable(value) sets whether
// the service is available, setPhoneAccountHandle(handle) its phone account.
package io.wazo.callkeep;

import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

public class VoiceConnectionService extends ConnectionService {
    private static volatile boolean available;
    private static volatile PhoneAccountHandle phoneAccountHandle;

    public static void setAvailable(boolean value) {
        available = value;
    }

    public static void setPhoneAccountHandle(PhoneAccountHandle handle) {
        phoneAccountHandle = handle;
    }
}
