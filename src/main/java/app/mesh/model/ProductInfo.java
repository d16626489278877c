/*
 * Carries four product strings, and implements Serializable so it can be written with Java
 * serialization.
 */
package app.mesh.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {
  /**
   * The fields are public, so code can change them directly without going through the setters.
   */
  public String productName;
  public String category;
  public String model;
  public String productId;

  public String getProductName() {
    return productName;
  }

  public String getCategory() {
    return category;
  }

  public String getModel() {
    return model;
  }

  public String getProductId() {
    return productId;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }
}
