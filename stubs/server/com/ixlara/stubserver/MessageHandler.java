// Local stand-in of the app's server: answers the app's messages from the data it holds in memory.
package com.ixlara.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's rules and data: accounts, sign-in tokens, devices, entities per area with server
 * timestamps and deletions, images, feedback and purchases. One lock guards everything.
 * It grants no licence: licence lists are always empty and the catalog and business areas are
 * refused with codes 12 and 13.
 */
final class MessageHandler {
    static final int ERROR_TYPE = 12;
    static final int AUTH_FAILED = 10;
    static final int ERROR = 11;
    static final int NO_CATALOG_LICENCE = 12;
    static final int NO_BUSINESS_LICENCE = 13;
    static final int CLOCK_WRONG = 15;

    /** Entities exchanged in the users area of type 8 (up and down). */
    static final List<String> USERS_AREA = Arrays.asList("BusinessDTO", "MenuDTO");
    /** Users-area downloads also carry the image rows (their bytes come by GET). */
    static final List<String> USERS_AREA_DOWNLOAD = Arrays.asList("EntityImageDTO", "BusinessDTO", "MenuDTO");
    static final List<String> CATALOG_AREA = Arrays.asList("ProductDTO", "FolderDTO");
    static final List<String> BUSINESS_AREA = Arrays.asList("TableDTO", "OrderDTO", "OrderItemDTO");
    static final String IMAGE_DTO = "EntityImageDTO";

    /** A device clock further off than this gets code 15. */
    static final long MAX_CLOCK_SKEW_MS = 60L * 60L * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Object lock = new Object();
    private final PayloadCipher cipher;
    private final byte[] tokenSecret = new byte[32];
    private final String serverId = UUID.randomUUID().toString();
    private volatile String baseUri = "";

    private final Map<String, StubServer.Account> accounts = new LinkedHashMap<>();
    /** Issued JWT -> account guid; removed on log-out, reset and close. */
    private final Map<String, String> tokens = new HashMap<>();
    /** deviceUUID -> the device as last sent, with the server's menu and business selection. */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** DTO simple name -> guid -> row. */
    private final Map<String, Map<String, Stored>> entities = new LinkedHashMap<>();
    /** "userGuid/guid_cropped.jpg" -> JPEG bytes. */
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<StubServer.Feedback> feedback = new ArrayList<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    /** deviceUUID + ":" + server timestamp -> first half of a type 8 exchange. */
    private final Map<String, SyncSession> syncSessions = new HashMap<>();

    private static final class Stored {
        JsonObject dto;
        String ownerGuid;
        long timeStamp;
        boolean deleted;
    }

    private static final class SyncSession {
        final String userGuid;
        final int downloaded;

        SyncSession(String userGuid, int downloaded) {
            this.userGuid = userGuid;
            this.downloaded = downloaded;
        }
    }

    /** A refusal sent as a type 12 reply. */
    static final class ProtocolError extends Exception {
        final int code;

        ProtocolError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The parts of a request. */
    private static final class Request {
        int type;
        String jwt;
        JsonObject params = new JsonObject();
        JsonElement entities;
        JsonElement deleted;
        JsonObject device;
    }

    MessageHandler(PayloadCipher cipher) {
        this.cipher = cipher;
        RANDOM.nextBytes(tokenSecret);
    }

    void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one request body (plain JSON text) with a MessageDTO as a JSON object. */
    JsonObject handle(String body) {
        try {
            Request r = parse(body);
            synchronized (lock) {
                switch (r.type) {
                    case 1: return signIn(r);
                    case 2: return logOut(r);
                    case 3: return closeAccount(r);
                    case 4: return addUser(r);
                    case 5: return resetPassword(r);
                    case 6: return activate(r);
                    case 7: return updateUser(r);
                    case 8: return sync(r);
                    case 11: return uploadImage(r);
                    case 14: return placeholders(r);
                    case 15: return purchases(r);
                    case 18: return feedback(r);
                    case 20: return licenceState(r);
                    case 23: return reply(23, new JsonPrimitive("ecat local stand-in server " + serverId));
                    default: throw new ProtocolError(ERROR, "Unknown message type " + r.type + ".");
                }
            }
        } catch (ProtocolError e) {
            return error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            return error(ERROR, "Malformed request: " + e);
        }
    }

    private Request parse(String body) throws ProtocolError {
        JsonObject msg = JsonParser.parseString(body).getAsJsonObject();
        Request r = new Request();
        r.type = msg.get("type").getAsInt();
        JsonObject content = msg.has("content") && msg.get("content").isJsonObject()
                ? msg.getAsJsonObject("content") : new JsonObject();
        r.jwt = str(content, "JWT");
        r.entities = content.get("ENTITIES");
        r.deleted = content.get("DELETED_ENTITIES");
        JsonElement parameters = content.get("PARAMETERS");
        if (parameters != null && parameters.isJsonObject()) {
            String encrypted = str(parameters.getAsJsonObject(), "ENCRYPTED_DATA");
            if (encrypted == null) {
                throw new ProtocolError(ERROR, "The request parameters are not encrypted.");
            }
            r.params = JsonParser.parseString(decrypt(encrypted)).getAsJsonObject();
        }
        r.device = first(r.params.get("DEVICE"), "DeviceDTO");
        return r;
    }

    private String decrypt(String encrypted) throws ProtocolError {
        try {
            return cipher.decrypt(encrypted);
        } catch (GeneralSecurityException e) {
            throw new ProtocolError(ERROR, "The request cannot be decrypted: the app and the server do not share the same key.");
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject signIn(Request r) throws ProtocolError {
        JsonObject u = requireEntity(r.params, "UserDTO");
        StubServer.Account a = findByUsername(str(u, "username"));
        String password = str(u, "password");
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new ProtocolError(AUTH_FAILED, "Wrong username or password.");
        }
        checkUsable(a);
        JsonObject device = rememberDevice(r, a);
        JsonObject content = licenceContent(a, device);
        content.addProperty("JWT", issueToken(a));
        content.addProperty("AUTH_TYPE", 1);
        return reply(1, content);
    }

    private JsonObject logOut(Request r) {
        if (r.jwt != null) {
            tokens.remove(r.jwt);
        }
        rememberDevice(r, null);
        return reply(2, null);
    }

    private JsonObject closeAccount(Request r) throws ProtocolError {
        StubServer.Account a = requireAccount(r);
        JsonObject u = first(r.params.get("ENTITY"), "UserDTO");
        if (u != null && str(u, "username") != null && !str(u, "username").equals(a.username)) {
            throw new ProtocolError(AUTH_FAILED, "The account to close is not the signed-in one.");
        }
        a.status = StubServer.Account.CLOSED;
        a.timeStamp = now();
        revokeTokens(a.guid);
        return reply(3, null);
    }

    private JsonObject addUser(Request r) throws ProtocolError {
        JsonObject u = requireEntity(r.params, "UserDTO");
        String username = trimmed(str(u, "username"));
        if (username == null) {
            throw new ProtocolError(ERROR, "A username is required.");
        }
        if (findByUsername(username) != null) {
            throw new ProtocolError(ERROR, "The username " + username + " is already registered.");
        }
        StubServer.Account a = new StubServer.Account();
        String guid = trimmed(str(u, "guid"));
        a.guid = guid != null && !accounts.containsKey(guid) ? guid : UUID.randomUUID().toString();
        a.username = username;
        a.email = username;
        copyProfile(u, a);
        String password = str(u, "password");
        a.password = password != null && !password.isEmpty() ? password : newPassword();
        a.status = StubServer.Account.WAITING_ACTIVATION;
        a.timeStamp = now();
        accounts.put(a.guid, a);
        rememberDevice(r, null);
        return reply(4, new JsonPrimitive("The account " + username + " was created and waits for activation."));
    }

    private JsonObject resetPassword(Request r) throws ProtocolError {
        JsonObject u = requireEntity(r.params, "UserDTO");
        String username = trimmed(str(u, "username"));
        StubServer.Account a = findByUsername(username);
        if (a == null) {
            a = findByEmail(trimmed(str(u, "email")));
        }
        if (a == null) {
            throw new ProtocolError(ERROR, "No account is registered as " + username + ".");
        }
        if (a.status == StubServer.Account.CLOSED) {
            throw new ProtocolError(ERROR, "The account " + a.username + " is closed.");
        }
        String password = str(u, "password");
        a.password = password != null && !password.isEmpty() ? password : newPassword();
        a.status = StubServer.Account.WAITING_ACTIVATION;
        a.timeStamp = now();
        revokeTokens(a.guid);
        rememberDevice(r, null);
        return reply(5, new JsonPrimitive("A new temporary password was issued for " + a.username
                + ". Sign in with it and activate the account again."));
    }

    private JsonObject activate(Request r) throws ProtocolError {
        StubServer.Account a = requireAccount(r);
        JsonObject u = requireEntity(r.params, "UserDTO");
        String username = trimmed(str(u, "username"));
        if (username != null && !username.equals(a.username)) {
            throw new ProtocolError(AUTH_FAILED, "The account to activate is not the signed-in one.");
        }
        if (a.status != StubServer.Account.WAITING_ACTIVATION) {
            throw new ProtocolError(ERROR, "The account " + a.username + " does not wait for activation.");
        }
        String password = str(u, "password");
        if (password == null || password.isEmpty()) {
            throw new ProtocolError(ERROR, "A new password is required.");
        }
        a.password = password;
        if (str(u, "secretQuestion") != null) {
            a.secretQuestion = str(u, "secretQuestion");
        }
        if (str(u, "secretAnswer") != null) {
            a.secretAnswer = str(u, "secretAnswer");
        }
        a.status = StubServer.Account.ACTIVE;
        a.timeStamp = now();
        return reply(6, new JsonPrimitive("The account " + a.username + " is active."));
    }

    private JsonObject updateUser(Request r) throws ProtocolError {
        StubServer.Account a = requireAccount(r);
        JsonObject u = requireEntity(r.params, "UserDTO");
        String guid = trimmed(str(u, "guid"));
        if (guid != null && !guid.equals(a.guid)) {
            throw new ProtocolError(AUTH_FAILED, "The account to update is not the signed-in one.");
        }
        String username = trimmed(str(u, "username"));
        if (username != null && !username.equals(a.username)) {
            if (findByUsername(username) != null) {
                throw new ProtocolError(ERROR, "The username " + username + " is already registered.");
            }
            a.username = username;
        }
        String password = str(u, "password");
        if (password != null && !password.isEmpty()) {
            a.password = password;
        }
        copyProfile(u, a);
        a.timeStamp = now();
        rememberDevice(r, a);
        return reply(7, null);
    }

    private JsonObject licenceState(Request r) throws ProtocolError {
        StubServer.Account a = requireAccount(r);
        return reply(20, licenceContent(a, rememberDevice(r, a)));
    }

    /** What sign-in and the licence state share: user and device as JSON text, no licences. */
    private JsonObject licenceContent(StubServer.Account a, JsonObject device) {
        JsonObject content = new JsonObject();
        content.addProperty("ENTITY", userJson(a).toString());
        content.addProperty("DEVICE", device.toString());
        content.add("USER_LICENSES", new JsonArray());
        content.add("DEVICE_LICENSES", new JsonArray());
        content.add("COMPILATION_LICENSES", new JsonArray());
        JsonObject server = new JsonObject();
        server.addProperty("type", 1);
        server.addProperty("url", baseUri);
        server.addProperty("schema_id", 0);
        JsonArray servers = new JsonArray();
        servers.add(server);
        content.add("SERVERS", servers);
        if (a.status == StubServer.Account.WAITING_ACTIVATION) {
            content.addProperty("MESSAGE", "The account waits for activation.");
        }
        return content;
    }

    // ---------------------------------------------------------------- feedback and purchases

    private JsonObject feedback(Request r) throws ProtocolError {
        JsonObject u = first(r.params.get("ENTITY"), "UserDTO");
        String message = str(r.params, "MESSAGE");
        if (message == null || message.trim().isEmpty()) {
            throw new ProtocolError(ERROR, "The message is empty.");
        }
        StubServer.Feedback f = new StubServer.Feedback();
        f.email = u == null ? null : (str(u, "username") != null ? str(u, "username") : str(u, "email"));
        f.subject = str(r.params, "SUBJECT");
        f.message = message;
        f.deviceUUID = r.device == null ? null : str(r.device, "deviceUUID");
        String guid = r.jwt == null ? null : tokens.get(r.jwt);
        f.userGuid = guid;
        f.receivedAt = now();
        feedback.add(f);
        rememberDevice(r, null);
        return reply(18, null);
    }

    /** Keeps the purchases and grants nothing. */
    private JsonObject purchases(Request r) throws ProtocolError {
        if (r.entities == null || !r.entities.isJsonObject() || str(r.entities.getAsJsonObject(), "ENCRYPTED_DATA") == null) {
            throw new ProtocolError(ERROR, "No purchases in the request.");
        }
        JsonObject list = JsonParser.parseString(decrypt(str(r.entities.getAsJsonObject(), "ENCRYPTED_DATA"))).getAsJsonObject();
        JsonElement items = list.get("BasePurchaseDTO");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    JsonObject p = item.getAsJsonObject().deepCopy();
                    if (r.device != null && str(r.device, "deviceUUID") != null) {
                        p.addProperty("_deviceUUID", str(r.device, "deviceUUID"));
                    }
                    purchases.add(p);
                }
            }
        }
        rememberDevice(r, null);
        JsonObject content = new JsonObject();
        content.add("USER_LICENSES", new JsonArray());
        content.add("DEVICE_LICENSES", new JsonArray());
        content.addProperty("MESSAGE", "No licence was granted.");
        return reply(15, content);
    }

    // ---------------------------------------------------------------- sync, type 8

    private JsonObject sync(Request r) throws ProtocolError {
        StubServer.Account a = requireActive(r);
        JsonObject device = rememberDevice(r, a);
        if ("ALL_UPDATED_ENTITIES".equals(str(r.params, "REQUEST"))) {
            return syncAnnounce(r, a, device);
        }
        if ("ALL_UPDATED_ENTITIES".equals(str(r.params, "RESPONSE"))) {
            return syncUpload(r, a, device);
        }
        throw new ProtocolError(ERROR, "Unknown synchronization step.");
    }

    /** First half: the area codes, the server's changes since the device's last sync, the device. */
    private JsonObject syncAnnounce(Request r, StubServer.Account a, JsonObject device) throws ProtocolError {
        long now = now();
        long dephasing = checkClock(r.params, now);
        AreaCodes codes = new AreaCodes(r.params);
        JsonObject ents = new JsonObject();
        JsonObject dels = new JsonObject();
        int count = 0;
        if (bool(r.params, "USDI") && codes.usec == 0) {
            count += collect(USERS_AREA_DOWNLOAD, a.guid, longOf(device, "userLastSyncTs"), ents, dels);
        }
        syncSessions.put(deviceKey(device) + ":" + now, new SyncSession(a.guid, count));

        JsonObject params = codes.toJson();
        params.addProperty("REQUEST", "ALL_UPDATED_ENTITIES");
        params.addProperty("SYNC_PROCESS_TIMESTAMP", String.valueOf(now));
        params.addProperty("CLOCK_DEPHASING", String.valueOf(dephasing));
        params.addProperty("DEVICE", device.toString());
        JsonObject content = new JsonObject();
        content.add("PARAMETERS", params);
        content.add("ENTITIES", ents);
        content.add("DELETED_ENTITIES", dels);
        content.add("BUSINESS_LICENSES", new JsonArray());
        return reply(8, content);
    }

    /** Second half: stores the device's changes for the areas both ends agreed on. */
    private JsonObject syncUpload(Request r, StubServer.Account a, JsonObject device) throws ProtocolError {
        String key = deviceKey(device) + ":" + longOf(r.params, "SYNC_PROCESS_TIMESTAMP");
        SyncSession session = syncSessions.remove(key);
        if (session == null || !session.userGuid.equals(a.guid)) {
            throw new ProtocolError(ERROR, "Unknown synchronization process; start the synchronization again.");
        }
        AreaCodes codes = new AreaCodes(r.params);
        codes.usec = merge(codes.usec, r.params, "USEC");
        codes.usem = codes.usec == 0 ? null : (codes.usem != null ? codes.usem : str(r.params, "USEM"));
        codes.csec = merge(codes.csec, r.params, "CSEC");
        codes.csem = codes.csec == 0 ? null : (codes.csem != null ? codes.csem : str(r.params, "CSEM"));
        codes.bsec = merge(codes.bsec, r.params, "BSEC");
        codes.bsem = codes.bsec == 0 ? null : (codes.bsem != null ? codes.bsem : str(r.params, "BSEM"));
        int applied = 0;
        if (bool(r.params, "USUI") && codes.usec == 0) {
            applied += store(USERS_AREA, a, r.entities, r.deleted);
        }
        // The catalog and business areas are never stored: no licence allows them (codes 12/13).
        JsonObject params = codes.toJson();
        params.addProperty("RESPONSE", "ALL_UPDATED_ENTITIES");
        params.addProperty("SYNCHRONIZATION_WITH_CHANGES", session.downloaded + applied);
        JsonObject content = new JsonObject();
        content.add("PARAMETERS", params);
        return reply(8, content);
    }

    /** The server's own code wins; otherwise the device's code for the area is kept. */
    private static int merge(int serverCode, JsonObject params, String name) {
        if (serverCode != 0) {
            return serverCode;
        }
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
    }

    /** Per-area codes from the area flags: no licence, so catalog and business are refused. */
    private static final class AreaCodes {
        int usec;
        String usem;
        int csec;
        String csem;
        int bsec;
        String bsem;

        AreaCodes(JsonObject params) {
            if (bool(params, "CSUI") || bool(params, "CSDI")) {
                csec = NO_CATALOG_LICENCE;
                csem = "No licence allows synchronizing the catalog.";
            }
            if (bool(params, "BSUI") || bool(params, "BSDI")) {
                bsec = NO_BUSINESS_LICENCE;
                bsem = "No licence allows synchronizing the business.";
            }
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("USEC", usec);
            o.addProperty("CSEC", csec);
            o.addProperty("BSEC", bsec);
            if (usem != null) {
                o.addProperty("USEM", usem);
            }
            if (csem != null) {
                o.addProperty("CSEM", csem);
            }
            if (bsem != null) {
                o.addProperty("BSEM", bsem);
            }
            return o;
        }
    }

    /**
     * Adds the rows of these classes owned by the user and changed after {@code since} to ents
     * (full) and dels (guid, timeStamp, isDeleted). Returns how many rows were added.
     */
    private int collect(List<String> dtoNames, String ownerGuid, long since, JsonObject ents, JsonObject dels) {
        int count = 0;
        for (String name : dtoNames) {
            for (Stored s : table(name).values()) {
                if (!ownerGuid.equals(s.ownerGuid) || s.timeStamp <= since || (s.deleted && since == 0)) {
                    continue;
                }
                addTo(s.deleted ? dels : ents, name, s.deleted ? light(s) : s.dto.deepCopy());
                count++;
            }
        }
        return count;
    }

    /** Stores uploaded and deleted rows of these classes for the user; returns how many changed. */
    private int store(List<String> dtoNames, StubServer.Account a, JsonElement upserts, JsonElement deletions) {
        int count = 0;
        for (String name : dtoNames) {
            for (JsonObject dto : list(upserts, name)) {
                if (upsert(name, dto, a) != null) {
                    count++;
                }
            }
            for (JsonObject dto : list(deletions, name)) {
                if (delete(name, str(dto, "guid"), a)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Stores a row with a new server timestamp; null when it has no guid or belongs to someone else. */
    private Stored upsert(String name, JsonObject dto, StubServer.Account a) {
        String guid = trimmed(str(dto, "guid"));
        if (guid == null) {
            return null;
        }
        Stored s = table(name).get(guid);
        if (s != null && !s.ownerGuid.equals(a.guid)) {
            return null;
        }
        if (s == null) {
            s = new Stored();
            s.ownerGuid = a.guid;
            table(name).put(guid, s);
        }
        s.dto = dto.deepCopy();
        if ((USERS_AREA.contains(name) || IMAGE_DTO.equals(name)) && trimmed(str(s.dto, "userGuid")) == null) {
            s.dto.addProperty("userGuid", a.guid);
        }
        s.timeStamp = now();
        s.deleted = false;
        s.dto.addProperty("timeStamp", s.timeStamp);
        s.dto.addProperty("isDeleted", 0);
        return s;
    }

    private boolean delete(String name, String guid, StubServer.Account a) {
        Stored s = guid == null ? null : table(name).get(guid);
        if (s == null || !s.ownerGuid.equals(a.guid)) {
            return false;
        }
        s.deleted = true;
        s.timeStamp = now();
        s.dto.addProperty("timeStamp", s.timeStamp);
        s.dto.addProperty("isDeleted", 1);
        return true;
    }

    // ---------------------------------------------------------------- placeholders, type 14

    private JsonObject placeholders(Request r) throws ProtocolError {
        StubServer.Account a = requireActive(r);
        rememberDevice(r, a);
        if (r.entities != null && r.entities.isJsonObject()) {
            for (String name : r.entities.getAsJsonObject().keySet()) {
                if (CATALOG_AREA.contains(name)) {
                    throw new ProtocolError(NO_CATALOG_LICENCE, "No licence allows synchronizing the catalog.");
                }
                if (BUSINESS_AREA.contains(name)) {
                    throw new ProtocolError(NO_BUSINESS_LICENCE, "No licence allows synchronizing the business.");
                }
            }
        }
        JsonObject ents = new JsonObject();
        JsonObject dels = new JsonObject();
        for (String name : USERS_AREA_DOWNLOAD) {
            for (JsonObject asked : list(r.entities, name)) {
                Stored s = table(name).get(str(asked, "guid"));
                if (s != null && s.ownerGuid.equals(a.guid)) {
                    addTo(s.deleted ? dels : ents, name, s.deleted ? light(s) : s.dto.deepCopy());
                }
            }
        }
        JsonObject content = new JsonObject();
        content.add("ENTITIES", ents);
        content.add("DELETED_ENTITIES", dels);
        return reply(14, content);
    }

    // ---------------------------------------------------------------- images, type 11

    private JsonObject uploadImage(Request r) throws ProtocolError {
        StubServer.Account a = requireActive(r);
        rememberDevice(r, a);
        long now = now();
        if (!"UPDATED_ENTITY".equals(str(r.params, "RESPONSE"))) {
            long dephasing = checkClock(r.params, now);
            requireEntity(r.params, IMAGE_DTO);
            JsonObject params = new JsonObject();
            params.addProperty("REQUEST", "UPDATED_ENTITY");
            params.addProperty("SYNC_PROCESS_TIMESTAMP", String.valueOf(now));
            params.addProperty("CLOCK_DEPHASING", String.valueOf(dephasing));
            JsonObject content = new JsonObject();
            content.add("PARAMETERS", params);
            return reply(11, content);
        }
        List<JsonObject> updated = list(r.entities, IMAGE_DTO);
        List<JsonObject> deleted = list(r.deleted, IMAGE_DTO);
        if (updated.isEmpty() && deleted.isEmpty()) {
            throw new ProtocolError(ERROR, "No image in the request.");
        }
        int changes = 0;
        for (JsonObject dto : updated) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (String type : new String[] {"cropped", "source"}) {
                String data = str(dto, type + "ImageBytes");
                if (data != null) {
                    try {
                        files.put(type, Base64.getDecoder().decode(data));
                    } catch (IllegalArgumentException e) {
                        throw new ProtocolError(ERROR, "The " + type + " image is not Base64.");
                    }
                }
            }
            JsonObject meta = dto.deepCopy();
            meta.remove("croppedImageBytes");
            meta.remove("sourceImageBytes");
            Stored s = upsert(IMAGE_DTO, meta, a);
            if (s == null) {
                throw new ProtocolError(ERROR, "The image belongs to another account.");
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                images.put(imagePath(str(s.dto, "userGuid"), str(s.dto, "guid"), file.getKey()), file.getValue());
            }
            changes++;
        }
        for (JsonObject dto : deleted) {
            Stored s = table(IMAGE_DTO).get(str(dto, "guid"));
            if (delete(IMAGE_DTO, str(dto, "guid"), a)) {
                images.remove(imagePath(str(s.dto, "userGuid"), str(s.dto, "guid"), "cropped"));
                images.remove(imagePath(str(s.dto, "userGuid"), str(s.dto, "guid"), "source"));
                changes++;
            }
        }
        JsonObject params = new JsonObject();
        params.addProperty("RESPONSE", "UPDATED_ENTITY");
        params.addProperty("SYNCHRONIZATION_WITH_CHANGES", changes);
        JsonObject content = new JsonObject();
        content.add("PARAMETERS", params);
        return reply(11, content);
    }

    static String imagePath(String userGuid, String guid, String type) {
        return userGuid + "/" + guid + "_" + type + ".jpg";
    }

    // ---------------------------------------------------------------- devices

    /**
     * Stores the device the request carries (keyed by deviceUUID) and returns a copy of it with
     * the user and the server's menu and business selection: the device's own choice when it is
     * set and not deleted here, otherwise the user's first menu / business on the server.
     */
    private JsonObject rememberDevice(Request r, StubServer.Account a) {
        JsonObject device = r.device == null ? new JsonObject() : r.device.deepCopy();
        String key = deviceKey(device);
        JsonObject known = devices.get(key);
        if (a != null) {
            device.addProperty("userGuid", a.guid);
            device.addProperty("username", a.username);
        }
        String owner = a != null ? a.guid : (known != null ? str(known, "userGuid") : null);
        device.addProperty("menuGuid", selection(device, known, "menuGuid", "MenuDTO", owner));
        device.addProperty("businessGuid", selection(device, known, "businessGuid", "BusinessDTO", owner));
        devices.put(key, device);
        return device.deepCopy();
    }

    private String selection(JsonObject device, JsonObject known, String field, String dtoName, String owner) {
        for (String guid : new String[] {trimmed(str(device, field)), known == null ? null : trimmed(str(known, field))}) {
            if (guid != null) {
                Stored s = table(dtoName).get(guid);
                if (s == null || !s.deleted) {
                    return guid;
                }
            }
        }
        if (owner != null) {
            for (Map.Entry<String, Stored> e : table(dtoName).entrySet()) {
                if (!e.getValue().deleted && owner.equals(e.getValue().ownerGuid)) {
                    return e.getKey();
                }
            }
        }
        return "";
    }

    private static String deviceKey(JsonObject device) {
        String uuid = str(device, "deviceUUID");
        return uuid == null ? "" : uuid;
    }

    // ---------------------------------------------------------------- tokens and checks

    private String issueToken(StubServer.Account a) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", a.guid);
        payload.addProperty("name", a.username);
        payload.addProperty("iat", now() / 1000);
        payload.addProperty("jti", UUID.randomUUID().toString());
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        String token = unsigned + "." + b64.encodeToString(sign(unsigned));
        tokens.put(token, a.guid);
        return token;
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenSecret, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean validSignature(String token) {
        int dot = token.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        try {
            byte[] given = Base64.getUrlDecoder().decode(token.substring(dot + 1));
            return MessageDigest.isEqual(given, sign(token.substring(0, dot)));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The signed-in account of the request's JWT, or code 10. */
    private StubServer.Account requireAccount(Request r) throws ProtocolError {
        if (r.jwt == null || r.jwt.isEmpty()) {
            throw new ProtocolError(AUTH_FAILED, "Sign-in required.");
        }
        String guid = validSignature(r.jwt) ? tokens.get(r.jwt) : null;
        StubServer.Account a = guid == null ? null : accounts.get(guid);
        if (a == null) {
            throw new ProtocolError(AUTH_FAILED, "The session is not valid; sign in again.");
        }
        checkUsable(a);
        return a;
    }

    private StubServer.Account requireActive(Request r) throws ProtocolError {
        StubServer.Account a = requireAccount(r);
        if (a.status != StubServer.Account.ACTIVE) {
            throw new ProtocolError(AUTH_FAILED, "The account " + a.username + " is not active.");
        }
        return a;
    }

    private static void checkUsable(StubServer.Account a) throws ProtocolError {
        if (a.status == StubServer.Account.CLOSED) {
            throw new ProtocolError(AUTH_FAILED, "The account " + a.username + " is closed.");
        }
        if (a.status == StubServer.Account.INACTIVE) {
            throw new ProtocolError(AUTH_FAILED, "The account " + a.username + " is disabled.");
        }
    }

    private void revokeTokens(String guid) {
        tokens.values().removeIf(guid::equals);
    }

    /** Server time minus the device's SYNC_PROCESS_TIMESTAMP; code 15 when too far off. */
    private static long checkClock(JsonObject params, long now) throws ProtocolError {
        long dephasing = now - longOf(params, "SYNC_PROCESS_TIMESTAMP");
        if (Math.abs(dephasing) > MAX_CLOCK_SKEW_MS) {
            throw new ProtocolError(CLOCK_WRONG, "The device clock is off by " + dephasing / 1000
                    + " s; set the date and time and try again.");
        }
        return dephasing;
    }

    // ---------------------------------------------------------------- accessors for StubServer

    String addAccount(String username, String password, boolean active) {
        synchronized (lock) {
            if (findByUsername(username) != null) {
                throw new IllegalArgumentException("Already registered: " + username);
            }
            StubServer.Account a = new StubServer.Account();
            a.guid = UUID.randomUUID().toString();
            a.username = username;
            a.email = username;
            a.password = password;
            a.status = active ? StubServer.Account.ACTIVE : StubServer.Account.WAITING_ACTIVATION;
            a.timeStamp = now();
            accounts.put(a.guid, a);
            return a.guid;
        }
    }

    List<StubServer.Account> getUsers() {
        synchronized (lock) {
            List<StubServer.Account> out = new ArrayList<>();
            for (StubServer.Account a : accounts.values()) {
                out.add(a.copy());
            }
            return out;
        }
    }

    List<JsonObject> getEntities(String dtoName) {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (Stored s : table(dtoName).values()) {
                out.add(s.dto.deepCopy());
            }
            return out;
        }
    }

    long putEntity(String ownerUsername, String dtoName, JsonObject dto) {
        synchronized (lock) {
            StubServer.Account a = findByUsername(ownerUsername);
            if (a == null) {
                throw new IllegalArgumentException("No account " + ownerUsername);
            }
            Stored s = upsert(dtoName, dto, a);
            if (s == null) {
                throw new IllegalArgumentException("No guid, or the row belongs to another account");
            }
            return s.timeStamp;
        }
    }

    List<StubServer.Feedback> getFeedback() {
        synchronized (lock) {
            List<StubServer.Feedback> out = new ArrayList<>();
            for (StubServer.Feedback f : feedback) {
                out.add(f.copy());
            }
            return out;
        }
    }

    List<JsonObject> getPurchases() {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : purchases) {
                out.add(p.deepCopy());
            }
            return out;
        }
    }

    List<JsonObject> getDevices() {
        synchronized (lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : devices.values()) {
                out.add(d.deepCopy());
            }
            return out;
        }
    }

    byte[] getImage(String path) {
        synchronized (lock) {
            byte[] bytes = images.get(path);
            return bytes == null ? null : bytes.clone();
        }
    }

    // ---------------------------------------------------------------- helpers

    private StubServer.Account findByUsername(String username) {
        if (username == null) {
            return null;
        }
        for (StubServer.Account a : accounts.values()) {
            if (username.equalsIgnoreCase(a.username)) {
                return a;
            }
        }
        return null;
    }

    private StubServer.Account findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (StubServer.Account a : accounts.values()) {
            if (email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** Copies the profile fields present in the UserDTO (password and status are not profile). */
    private static void copyProfile(JsonObject u, StubServer.Account a) {
        if (str(u, "email") != null) a.email = str(u, "email");
        if (str(u, "firstNames") != null) a.firstNames = str(u, "firstNames");
        if (str(u, "lastNames") != null) a.lastNames = str(u, "lastNames");
        if (str(u, "alternateEmail") != null) a.alternateEmail = str(u, "alternateEmail");
        if (str(u, "countryCode") != null) a.countryCode = str(u, "countryCode");
        if (str(u, "country") != null) a.country = str(u, "country");
        if (str(u, "address") != null) a.address = str(u, "address");
        if (str(u, "phone") != null) a.phone = str(u, "phone");
        if (str(u, "referrer") != null) a.referrer = str(u, "referrer");
        if (str(u, "secretQuestion") != null) a.secretQuestion = str(u, "secretQuestion");
        if (str(u, "secretAnswer") != null) a.secretAnswer = str(u, "secretAnswer");
    }

    /** The account as a UserDTO, without the password. */
    private static JsonObject userJson(StubServer.Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("guid", a.guid);
        u.addProperty("timeStamp", a.timeStamp);
        u.addProperty("isDeleted", 0);
        u.addProperty("username", a.username);
        u.addProperty("email", a.email);
        u.addProperty("firstNames", a.firstNames);
        u.addProperty("lastNames", a.lastNames);
        u.addProperty("alternateEmail", a.alternateEmail);
        u.addProperty("countryCode", a.countryCode);
        u.addProperty("country", a.country);
        u.addProperty("address", a.address);
        u.addProperty("phone", a.phone);
        u.addProperty("referrer", a.referrer);
        u.addProperty("secretQuestion", a.secretQuestion);
        u.addProperty("secretAnswer", a.secretAnswer);
        u.addProperty("status", a.status);
        return u;
    }

    private Map<String, Stored> table(String dtoName) {
        return entities.computeIfAbsent(dtoName, k -> new LinkedHashMap<>());
    }

    private static JsonObject light(Stored s) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", str(s.dto, "guid"));
        o.addProperty("timeStamp", s.timeStamp);
        o.addProperty("isDeleted", 1);
        return o;
    }

    private static void addTo(JsonObject section, String name, JsonObject dto) {
        if (!section.has(name)) {
            section.add(name, new JsonArray());
        }
        section.getAsJsonArray(name).add(dto);
    }

    /** The objects of section[name] (a {"Name":[...]} map), empty when absent. */
    private static List<JsonObject> list(JsonElement section, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (section != null && section.isJsonObject()) {
            JsonElement items = section.getAsJsonObject().get(name);
            if (items != null && items.isJsonArray()) {
                for (JsonElement item : items.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        out.add(item.getAsJsonObject());
                    }
                }
            }
        }
        return out;
    }

    private static JsonObject first(JsonElement section, String name) {
        List<JsonObject> items = list(section, name);
        return items.isEmpty() ? null : items.get(0);
    }

    private static JsonObject requireEntity(JsonObject params, String name) throws ProtocolError {
        JsonObject dto = first(params.get("ENTITY"), name);
        if (dto == null) {
            throw new ProtocolError(ERROR, "The request carries no " + name + ".");
        }
        return dto;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String trimmed(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    private static long longOf(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) {
            return 0L;
        }
        return e.getAsJsonPrimitive().isNumber() ? e.getAsBigDecimal().longValue() : Long.parseLong(e.getAsString().trim());
    }

    private static String newPassword() {
        byte[] raw = new byte[9];
        RANDOM.nextBytes(raw);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    static JsonObject reply(int type, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("errorCode", 0);
        if (content != null) {
            o.add("content", content);
        }
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", ERROR_TYPE);
        o.addProperty("errorCode", code);
        o.addProperty("content", message);
        return o;
    }
}
