/*
 * Describes a value range: boxed max, min and step plus an optional list of allowed options. All
 * four stay null until set.
 */
package app.mesh.model;

import java.util.List;

public class RangeValues {
  /**
   * Nothing here checks that minValue is at most maxValue or that step is positive; values are
   * stored as given.
   */
  private Integer maxValue;
  private Integer minValue;
  private List<Integer> options = null;
  private Integer step;

  public Integer getMaxValue() {
    return maxValue;
  }

  public Integer getMinValue() {
    return minValue;
  }

  public List<Integer> getOptions() {
    return options;
  }

  public Integer getStep() {
    return step;
  }

  public void setMaxValue(Integer maxValue) {
    this.maxValue = maxValue;
  }

  public void setMinValue(Integer minValue) {
    this.minValue = minValue;
  }

  public void setOptions(List<Integer> options) {
    this.options = options;
  }

  public void setStep(Integer step) {
    this.step = step;
  }
}
