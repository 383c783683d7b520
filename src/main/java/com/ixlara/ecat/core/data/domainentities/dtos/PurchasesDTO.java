/*
 * Holds one license purchase request per premium term, from lifetime down to a quarter, in seven
 * LicenseRequest fields with plain getters and setters. Every field starts as null and stays null
 * until its setter runs, and nothing here links the fields to each other.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import unnamed.LicenseRequest;

public class PurchasesDTO {

  /**
   * Getters hand back the stored reference itself, so changes made through a returned request show
   * in this DTO; a setter given null clears its slot.
   */
  private LicenseRequest premiumLifetimePurchase;
  private LicenseRequest premiumFiveYearsPurchase;
  private LicenseRequest premiumThreeYearsPurchase;
  private LicenseRequest premiumTwoYearsPurchase;
  private LicenseRequest premiumYearPurchase;
  private LicenseRequest premiumHalfYearPurchase;
  private LicenseRequest premiumQuarterPurchase;

  public LicenseRequest getPremiumFiveYearsPurchase() {
    return  premiumFiveYearsPurchase;
  }

  public LicenseRequest getPremiumHalfYearPurchase() {
    return  premiumHalfYearPurchase;
  }

  public LicenseRequest getPremiumLifetimePurchase() {
    return  premiumLifetimePurchase;
  }

  public LicenseRequest getPremiumQuarterPurchase() {
    return  premiumQuarterPurchase;
  }

  public LicenseRequest getPremiumThreeYearsPurchase() {
    return  premiumThreeYearsPurchase;
  }

  public LicenseRequest getPremiumTwoYearsPurchase() {
    return  premiumTwoYearsPurchase;
  }

  public LicenseRequest getPremiumYearPurchase() {
    return  premiumYearPurchase;
  }

  /**
   * Each setter writes only its own term: setting a five-year request leaves the other six slots
   * unchanged.
   */
  public void setPremiumFiveYearsPurchase(LicenseRequest premiumFiveYearsPurchase) {
    this.premiumFiveYearsPurchase = premiumFiveYearsPurchase;
  }

  public void setPremiumHalfYearPurchase(LicenseRequest premiumHalfYearPurchase) {
    this.premiumHalfYearPurchase = premiumHalfYearPurchase;
  }

  public void setPremiumLifetimePurchase(LicenseRequest premiumLifetimePurchase) {
    this.premiumLifetimePurchase = premiumLifetimePurchase;
  }

  public void setPremiumQuarterPurchase(LicenseRequest premiumQuarterPurchase) {
    this.premiumQuarterPurchase = premiumQuarterPurchase;
  }

  public void setPremiumThreeYearsPurchase(LicenseRequest premiumThreeYearsPurchase) {
    this.premiumThreeYearsPurchase = premiumThreeYearsPurchase;
  }

  public void setPremiumTwoYearsPurchase(LicenseRequest premiumTwoYearsPurchase) {
    this.premiumTwoYearsPurchase = premiumTwoYearsPurchase;
  }

  public void setPremiumYearPurchase(LicenseRequest premiumYearPurchase) {
    this.premiumYearPurchase = premiumYearPurchase;
  }

}
