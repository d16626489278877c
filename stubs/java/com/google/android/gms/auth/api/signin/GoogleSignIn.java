// Stand-in for Google Sign-In's entry. An account is only read from a result intent that carries
// one (extras "googleSignInAccount" id and "idToken"); anything else fails as a cancelled sign-in
// (status 12501), so no account comes from empty input.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("googleSignInAccount");
        String token = data == null ? null : data.getStringExtra("idToken");
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            return new Task<>(null, new ApiException(new Status(12501)));
        }
        return new Task<>(new GoogleSignInAccount(id, token), null);
    }
}
