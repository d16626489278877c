package io.wazo.callkeep;

import android.telecom.ConnectionService;

public class VoiceConnectionService extends ConnectionService {
}
