// Stand-in for Google Sign-In's account (id, id token; zad() is the published obfuscated
// accessor of its serialized form).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String zad() {
        return "{\"id\":\"" + id + "\"}";
    }
}
