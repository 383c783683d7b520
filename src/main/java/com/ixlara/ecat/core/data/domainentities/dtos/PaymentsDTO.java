package com.ixlara.ecat.core.data.domainentities.dtos;

import java.util.List;

/**
 * Wraps a list of PaymentDTO records in one field.
 */
public class PaymentsDTO {

  private List<PaymentDTO> paymentList;
}
