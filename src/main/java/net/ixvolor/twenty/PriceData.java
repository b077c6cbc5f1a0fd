/*
 * Immutable pair of a product id and its localised price text, fixed at construction.
 */
package net.ixvolor.twenty;

public class PriceData {
  public final String productId;
  public final String localisedPrice;

  public PriceData(String productId, String localisedPrice) {
    this.productId = productId;
    this.localisedPrice = localisedPrice;
  }
}
