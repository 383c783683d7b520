package com.ixlara.ecat.core.data.domainentities.dtos;

/**
 * Holds one payment's transfer id, target user, device and compilation type, license terms and
 * confirmation JSON.
 */
public class PaymentDTO {

  private String stockTransferId;
  private String targetUserGuid;
  private String targetDeviceUuid;
  private String targetCompilationType;

  private int licenseType;
  private int licensePeriod;
  private Integer licenseScope;

  private String paymentConfirmationJson;
}
