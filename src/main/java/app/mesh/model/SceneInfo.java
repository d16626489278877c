/*
 * Holds a scene's name and id, a list of NodeResult members and an enabled flag that defaults to
 * false.
 */
package app.mesh.model;

import java.util.List;

public class SceneInfo {
  private String sceneName;
  private String sceneId;
  private List<NodeResult> nodeList;
  private boolean enabled;

  public String getSceneName() {
    return sceneName;
  }

  public String getSceneId() {
    return sceneId;
  }

  /**
   * Returns the stored list itself; it stays null until setNodeList is called.
   */
  public List<NodeResult> getNodeList() {
    return nodeList;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setSceneName(String sceneName) {
    this.sceneName = sceneName;
  }

  public void setSceneId(String sceneId) {
    this.sceneId = sceneId;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setNodeList(List<NodeResult> nodeList) {
    this.nodeList = nodeList;
  }
}
