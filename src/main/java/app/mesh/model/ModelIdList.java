/*
 * Wraps one list of integer ids that stays null until setIds is called.
 */
package app.mesh.model;

import java.util.List;

public class ModelIdList {
  private List<Integer> ids = null;

  public void setIds(List<Integer> ids) {
    this.ids = ids;
  }

  public List<Integer> getIds() {
    return ids;
  }
}
