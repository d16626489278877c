/*
 * Carries a single token string, and implements Serializable.
 */
package app.mesh.model;

import java.io.Serializable;

public class TokenInfo implements Serializable {
  private String token;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
