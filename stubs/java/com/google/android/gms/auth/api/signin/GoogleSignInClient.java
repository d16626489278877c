// Stand-in for Google Sign-In's client: the sign-in intent goes to Google's sign-in screen, which
// this machine doesn't have, so it never comes back with an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public Task<Void> revokeAccess() {
        return new Task<>(null, null);
    }
}
