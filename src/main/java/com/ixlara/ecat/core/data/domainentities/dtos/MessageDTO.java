/*
 * Builds the envelope for a sync request: a message type, an error code that the constructor fixes
 * at 0, and a content map. Construction refreshes and saves the session's device and adds it to
 * the parameters under DEVICE. It then puts the current JWT string, the encrypted parameters and
 * the entity and deleted-entity payloads under their keys. KnownException pairs a numeric error
 * code with a message.
 */
package com.ixlara.ecat.core.data.domainentities.dtos;

import java.util.HashMap;
import java.util.Map;

import unnamed.SyncAttribute;
import unnamed.Exceptions;
import unnamed.SessionManager;
import unnamed.SyncUtils;
import unnamed.NetworkState;

public class MessageDTO {

  public static class KnownException extends Exception {

    private int errorCode;

    public KnownException(int errorCode, String errorMessage) {
      super(errorMessage);
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return errorCode;
    }

  } //KnownException Class

  @SyncAttribute
  private int type;
  @SyncAttribute
  private int errorCode;

  @SyncAttribute
  private Object content;

  /**
   * When the caller passes a map, the DEVICE entry is written into it, so a reused map keeps that
   * entry; a null map is replaced by a new one.
   */
  public MessageDTO(int type, Map<String, Object> parameters, Object entityDTOs, Object deletedEntityDTOs) {
    this.type = type;
    errorCode = 0;

    if (parameters == null) {
      parameters = new HashMap<>();
    }

    // The current device is always sent along with the request parameters
    DeviceDTO deviceDTO = SessionManager.getInstance().getDevice();
    deviceDTO.updateDeviceInfo();

    SessionManager.getInstance().save();

    parameters.put("DEVICE", SyncUtils.wrapSingle(DeviceDTO.class, deviceDTO));

    HashMap<String, Object> entities = new HashMap<>();
    JwtDTO jwtDTO = NetworkState.getInstance().getJwt();
    // A missing token sends a null JWT entry rather than leaving the key out.
    entities.put("JWT", jwtDTO == null ? null : jwtDTO.getJwtString());
    entities.put("PARAMETERS", SyncUtils.encryptPayload(parameters, false, Exceptions.getCrypto()));
    entities.put("ENTITIES", entityDTOs);
    entities.put("DELETED_ENTITIES", deletedEntityDTOs);
    this.content = entities;
  }

  public Object getContent() {
    return content;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public int getType() {
    return type;
  }

}
