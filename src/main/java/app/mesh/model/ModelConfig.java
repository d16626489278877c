/*
 * Describes one model entry: a boxed model id, a description, and lists of integer ids and
 * strings. The id is an Integer so a missing value reads as null rather than 0.
 */
package app.mesh.model;

import java.util.List;

public class ModelConfig {
  private List<Integer> recommendedIds;
  private List<String> aliases;
  private List<Integer> supportedIds;
  private List<String> names;
  private Integer modelId;
  private String description;

  /**
   * List getters hand back the stored list itself, so changes a caller makes to it show up in this
   * object.
   */
  public List<Integer> getRecommendedIds() {
    return recommendedIds;
  }

  public List<String> getAliases() {
    return aliases;
  }

  public List<Integer> getSupportedIds() {
    return supportedIds;
  }

  public List<String> getNames() {
    return names;
  }

  public Integer getModelId() {
    return modelId;
  }

  public String getDescription() {
    return description;
  }

  public void setRecommendedIds(List<Integer> recommendedIds) {
    this.recommendedIds = recommendedIds;
  }

  public void setAliases(List<String> aliases) {
    this.aliases = aliases;
  }

  public void setSupportedIds(List<Integer> supportedIds) {
    this.supportedIds = supportedIds;
  }

  public void setNames(List<String> names) {
    this.names = names;
  }

  public void setModelId(Integer modelId) {
    this.modelId = modelId;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
