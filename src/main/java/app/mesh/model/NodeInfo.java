/*
 * Holds a node's name, uuid, int type and int ttl. The ints default to 0 when unset, so 0 also
 * stands for a missing value.
 */
package app.mesh.model;

public class NodeInfo {
  private String name;
  private String uuid;
  private int type;
  private int ttl;

  public int getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public int getTtl() {
    return ttl;
  }

  public String getUuid() {
    return uuid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setTtl(int ttl) {
    this.ttl = ttl;
  }
}
