/*
 * Pairs an int count with a list of integers; nothing in the class ties count to the list's size,
 * so the two can differ.
 */
package app.mesh.model;

import java.util.List;

public class CountedValues {
  private int count;
  private List<Integer> values;

  public int getCount() {
    return count;
  }

  public List<Integer> getValues() {
    return values;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setValues(List<Integer> values) {
    this.values = values;
  }
}
