/*
 * Holds a paged group result: a NodeInfo, counted value lists, page size and total, two lists of
 * ProductDetail, model elements and group items. The counts are plain ints with no link to the
 * list lengths, and each list stays null until set.
 */
package app.mesh.model;

import java.util.List;

public class GroupDetail {
  private NodeInfo nodeInfo = null;
  private List<CountedValues> countedValues = null;
  /**
   * pageSize and total are independent ints, defaulting to 0; nothing here checks that total
   * covers the lists' sizes.
   */
  private int pageSize;
  private int total;
  /**
   * allNodes and activeNodes are separate lists; activeNodes is never derived from allNodes here,
   * so the two must be set individually.
   */
  private List<ProductDetail> allNodes = null;
  private List<ProductDetail> activeNodes = null;
  private List<ModelConfig> elements = null;
  private List<GroupItem> groupItems = null;

  public NodeInfo getNodeInfo() {
    return nodeInfo;
  }

  public List<CountedValues> getCountedValues() {
    return countedValues;
  }

  public int getPageSize() {
    return pageSize;
  }

  public int getTotal() {
    return total;
  }

  public List<ProductDetail> getAllNodes() {
    return allNodes;
  }

  public List<ProductDetail> getActiveNodes() {
    return activeNodes;
  }

  public List<ModelConfig> getElements() {
    return elements;
  }

  public List<GroupItem> getGroupItems() {
    return groupItems;
  }

  public void setNodeInfo(NodeInfo nodeInfo) {
    this.nodeInfo = nodeInfo;
  }

  public void setCountedValues(List<CountedValues> countedValues) {
    this.countedValues = countedValues;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public void setAllNodes(List<ProductDetail> allNodes) {
    this.allNodes = allNodes;
  }

  public void setActiveNodes(List<ProductDetail> activeNodes) {
    this.activeNodes = activeNodes;
  }

  public void setElements(List<ModelConfig> elements) {
    this.elements = elements;
  }

  public void setGroupItems(List<GroupItem> groupItems) {
    this.groupItems = groupItems;
  }
}
