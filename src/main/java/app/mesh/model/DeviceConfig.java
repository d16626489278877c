/*
 * Groups the lists of configuration items, values, ranges and model entries held for a device,
 * plus a ModelIdList. Each list field stays null until set or deserialized, so callers must
 * null-check before iterating.
 */
package app.mesh.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DeviceConfig {
  /**
   * fastjson also fills this list from the JSON keys configModelSubscription or
   * subscribeGroupAddr, so removing an alternate name stops payloads that use that key from
   * populating it.
   */
  @JSONField(alternateNames = {"configModelSubscription", "subscribeGroupAddr"})
  private List<ConfigItem> configItems = null;
  private ModelIdList idList;
  private List<ConfigValues> configValues = null;
  private List<RangeValues> rangeValues = null;
  private List<ModelConfig> modelItems;
  /**
   * A second list of the same item type, filled only through its own setter; nothing here copies
   * between it and configItems.
   */
  private List<ConfigItem> backupConfigItems = null;

  public ModelIdList getIdList() {
    return idList;
  }

  public List<RangeValues> getRangeValues() {
    return rangeValues;
  }

  public List<ConfigValues> getConfigValues() {
    return configValues;
  }

  public List<ConfigItem> getBackupConfigItems() {
    return backupConfigItems;
  }

  public List<ModelConfig> getModelItems() {
    return modelItems;
  }

  public List<ConfigItem> getConfigItems() {
    return configItems;
  }

  public void setIdList(ModelIdList idList) {
    this.idList = idList;
  }

  public void setRangeValues(List<RangeValues> rangeValues) {
    this.rangeValues = rangeValues;
  }

  public void setConfigValues(List<ConfigValues> configValues) {
    this.configValues = configValues;
  }

  public void setBackupConfigItems(List<ConfigItem> backupConfigItems) {
    this.backupConfigItems = backupConfigItems;
  }

  public void setModelItems(List<ModelConfig> modelItems) {
    this.modelItems = modelItems;
  }

  public void setConfigItems(List<ConfigItem> configItems) {
    this.configItems = configItems;
  }
}
