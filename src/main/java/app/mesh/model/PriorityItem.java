package app.mesh.model;

import com.alibaba.ailabs.iot.mesh.PriorityOrder;

public class PriorityItem implements Comparable<PriorityItem> {
  private String name;
  private int priority;

  // The sort order is reversed while the mesh flag is set.
  @Override
  public int compareTo(PriorityItem o) {
    // The difference between two priorities must fit in an int, and PriorityOrder.reversed must
    // not change mid-sort, or the ordering becomes inconsistent.
    return PriorityOrder.reversed ? -(this.priority - o.priority) : this.priority - o.priority;
  }

  public String getName() {
    return name;
  }

  public int getPriority() {
    return priority;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }
}
