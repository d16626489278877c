// Stand-in for react-native-callkeep's VoiceConnectionService as the code calls it (l(boolean)
// sets whether the service is available, m(handle) sets its phone account: the names in the copy
// the code was built against).
package io.wazo.callkeep;

import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;

public class VoiceConnectionService extends ConnectionService {
    private static volatile boolean available;
    private static volatile PhoneAccountHandle phoneAccountHandle;

    public static void l(boolean value) {
        available = value;
    }

    public static void m(PhoneAccountHandle handle) {
        phoneAccountHandle = handle;
    }
}
