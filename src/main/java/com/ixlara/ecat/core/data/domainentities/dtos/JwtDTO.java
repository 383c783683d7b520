/*
 * Holds a JWT string with its authentication type, which is stored as an int code and exposed as
 * TokenDTO.AuthenticationTypeEnum.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import lombok.Getter;
import lombok.Setter;

public class JwtDTO {

  @Getter
  @Setter
  private String jwtString;
  private int authenticationType;

  /**
   * Returns null when the stored code has no matching constant.
   */
  public TokenDTO.AuthenticationTypeEnum getAuthenticationType() {
    return TokenDTO.AuthenticationTypeEnum.fromCodeValue(this.authenticationType);
  }

  public void setAuthenticationType(TokenDTO.AuthenticationTypeEnum authenticationType) {
    this.authenticationType = authenticationType.getCodeValue();
  }
}
