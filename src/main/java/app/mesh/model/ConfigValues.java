/*
 * Carries eleven optional integer settings as a bean of private fields with matching getters and
 * setters. Every field is a boxed Integer, so each one stays null until set.
 */
package app.mesh.model;

public class ConfigValues {
  /**
   * Boxed rather than int so an absent value reads as null instead of 0; unboxing a null field
   * into an int throws NullPointerException, so check before arithmetic.
   */
  private Integer power;
  private Integer priority;
  private Integer temperature;
  private Integer hue;
  private Integer saturation;
  private Integer mode;
  private Integer brightness;
  private Integer delay;
  private Integer interval;
  private Integer timeout;
  private Integer speed;

  public Integer getPower() {
    return power;
  }

  public Integer getTemperature() {
    return temperature;
  }

  public Integer getHue() {
    return hue;
  }

  public Integer getSaturation() {
    return saturation;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public Integer getInterval() {
    return interval;
  }

  public Integer getDelay() {
    return delay;
  }

  public Integer getSpeed() {
    return speed;
  }

  public Integer getMode() {
    return mode;
  }

  public Integer getBrightness() {
    return brightness;
  }

  public Integer getPriority() {
    return priority;
  }

  /**
   * Setters store the value as given, with no range check, and accept null to clear a setting.
   */
  public void setPower(Integer power) {
    this.power = power;
  }

  public void setTemperature(Integer temperature) {
    this.temperature = temperature;
  }

  public void setHue(Integer hue) {
    this.hue = hue;
  }

  public void setSaturation(Integer saturation) {
    this.saturation = saturation;
  }

  public void setMode(Integer mode) {
    this.mode = mode;
  }

  public void setBrightness(Integer brightness) {
    this.brightness = brightness;
  }

  public void setDelay(Integer delay) {
    this.delay = delay;
  }

  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  public void setSpeed(Integer speed) {
    this.speed = speed;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }
}
