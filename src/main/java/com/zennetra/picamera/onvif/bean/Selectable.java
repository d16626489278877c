/*
 * Wraps any value together with a mutable selected flag.
 */
package com.zennetra.picamera.onvif.bean;

public class Selectable<T> {
  private T data;
  private boolean selected;

  /**
   * The flag starts false, the default for a boolean field.
   */
  public Selectable(T data) {
    this.data = data;
  }

  public Selectable(T data, boolean selected) {
    this.data = data;
    this.selected = selected;
  }

  public T getData() {
    return data;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setData(T data) {
    this.data = data;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
