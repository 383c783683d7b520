package com.ixlara.ecat.core.data.domainentities.dtos;

/**
 * Holds a store item's type, compilation type, period, scope, title, description, price, currency
 * and stock, each as a string.
 */
public class SkuDetailsDTO {

  private String type;
  private String compilationType;
  private String period;
  private String scope;
  private String title;
  private String description;
  private String price;
  private String currency;
  private String stock;
}
