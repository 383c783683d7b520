/*
 * Holds token data: user GUID, rights, authentication code, expiration and credentials, along with
 * an enum for user rights and one for authentication types keyed by fixed codes.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import android.util.SparseArray;

public class TokenDTO {

  private String userGuid;
  private int userRights;
  private int authenticationType;
  private long expiration;
  private String username;
  private String password;

  public enum UserRightEnum {
    NONE, ALL, DOWNLOAD;
  }

  public enum AuthenticationTypeEnum {
    NONE          (0),
    NORMAL        (1),
    OBSERVER      (2),
    SUPERUSER     (3),
    ECAT_CUSTOM   (4),
    ECAT_FINDER   (5);

    private int mCodeValue;
    private static SparseArray<AuthenticationTypeEnum> codeValueMap = new SparseArray<>(values().length);

    static {
      for (AuthenticationTypeEnum ats : AuthenticationTypeEnum.values()) {
        codeValueMap.put(ats.mCodeValue, ats);
      }
    }

    AuthenticationTypeEnum(int codeValue) {
      mCodeValue = codeValue;
    }

    /**
     * Looks up the code in the map built when the class loads; for example, 3 gives SUPERUSER, and
     * a code with no constant, such as 6, gives null.
     */
    public static AuthenticationTypeEnum fromCodeValue(int codeValue) {
      return codeValueMap.get(codeValue);
    }

    public int getCodeValue() {
      return mCodeValue;
    }
  }

}
