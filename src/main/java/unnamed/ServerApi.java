/*
 * Static client for a numbered-message JSON protocol. Each operation builds a MessageDTO with a
 * numeric type and, where needed, an "ENTITY" map holding the user as a UserDTO. It then goes
 * through sendRequest, sendMessage and postCompressed, which gzips the JSON, POSTs it with OkHttp,
 * unzips the reply when needed and parses it back into a MessageDTO. A reply of type 12 becomes
 * MessageDTO.KnownException carrying the server's error code and its content as text. Transport
 * failures, HTTP 400–599 statuses and empty bodies become ServerUnreachableException with the
 * localized "server unreachable" text. login and fetchLicenseState unpack the reply's content map
 * into AuthenticatedState or LicenseState.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixlara.ecat.core.data.domainentities.Server;
import com.ixlara.ecat.core.data.domainentities.User;
import com.ixlara.ecat.core.data.domainentities.dtos.DeviceDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.JwtDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.MessageDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.TokenDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.UserDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.License;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ServerApi
{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Sends type 4 with the user as its entity to the primary URL, with logging off;
	 * SessionSetup.prepare() runs before the message is built and sent. Success returns nothing,
	 * so the only failure signals are exceptions.
	 */
	public static void addUser(User aUser) throws Exception
	{
		Map entityDtoMap = SyncUtils.wrapSingle(UserDTO.class, SyncUtils.toDto(aUser));
		HashMap map = new HashMap();
		map.put("ENTITY", entityDtoMap);
		SessionSetup.prepare();
		MessageDTO requestDto = new MessageDTO(4, map, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDto, false);
		// Type 12 marks an error reply; the error code and the content rendered with
		// String.valueOf go into the thrown exception, so null content reads "null".
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
	}

	/**
	 * Activates an account waiting for activation (message type 6, a guess: the protocol reading
	 * has no type for it) with the user's username, new password and secret question and answer.
	 * Nothing is saved locally; the caller signs in with the new password afterwards.
	 */
	public static void activateUser(User aUser) throws Exception
	{
		Map entityDtoMap = SyncUtils.wrapSingle(UserDTO.class, SyncUtils.toDto(aUser));
		HashMap map = new HashMap();
		map.put("ENTITY", entityDtoMap);
		MessageDTO requestDto = new MessageDTO(6, map, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDto, false);
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
	}

	/**
	 * Type 23 with no payload goes to the secondary URL with logging on, and the reply content is
	 * cast to String, so non-string content fails with ClassCastException.
	 */
	public static String fetchServerIdentity() throws Exception
	{
		MessageDTO requestDto = new MessageDTO(23, null, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.secondaryUrl(), requestDto, true);
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
		return (String)responseDto.getContent();
	}

	/**
	 * If the serializer yields null, postCompressed logs it and returns null instead of sending.
	 */
	public static MessageDTO sendMessage(String url, Gson gson, MessageDTO messageDTO, boolean logMessage) throws Exception
	{
		String msg = SyncUtils.serializeToJson(messageDTO, logMessage);
		MessageDTO step2 = ServerApi.postCompressed(url, gson, msg);
		return step2;
	}

	/**
	 * Blocking HTTP round trip: the JSON text is gzipped into the body, and the reply body is read
	 * as text and parsed into a MessageDTO with the given Gson.
	 */
	public static MessageDTO postCompressed(String url, Gson gson, String jsonString) throws Exception
	{
		if(jsonString == null)
		{
			Logger.error("pa", new Throwable("Nothing to send, null as response."));
			return null;
		}
		TrustedTime.ensureInitialized();
		MediaType mediaType = HttpUtils.mediaType;
		String string = null;
		try
		{
			// The uncompressed JSON is dumped before sending, so the dump file shows exactly what
			// was serialized.
			Logger.dumpToFile(jsonString, "stream_sent_dump.txt");
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Closing the buffered stream flushes it and writes the gzip trailer; toByteArray must
			// come after close() or the compressed body is truncated.
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new GZIPOutputStream(byteArrayOutputStream));
			byte[] arrby = jsonString.getBytes("UTF8");
			bufferedOutputStream.write(arrby);
			bufferedOutputStream.close();
			byte[] compressed = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			RequestBody requestBody = RequestBody.create(HttpUtils.mediaType, compressed);
			// OkHttp only unzips transparently when it adds Accept-Encoding itself; because the
			// header is set here by hand, the Content-Encoding check below does the unzipping.
			Request request = new Request.Builder().url(url).addHeader("Accept-Encoding", "gzip").post(requestBody).build();

            // A new client is built for every call, with a 60 s connect and write timeout and a
            // 300 s read timeout.
            okhttp3.OkHttpClient.Builder builder = new OkHttpClient.Builder();
            java.util.concurrent.TimeUnit millis = TimeUnit.MILLISECONDS;
            builder.connectTimeout(60000L, millis)
                    .writeTimeout(60000L, millis)
                    .readTimeout(300000L, millis);
            okhttp3.OkHttpClient client = builder.build();
            okhttp3.Call call = client.newCall(request);
            okhttp3.Response okResponse = call.execute();
			try
			{

			// Statuses 400 through 599 append the HTTP reason phrase, e.g. "…\n(Not Found)". This
			// exception is not an IOException, so it passes the catch below unchanged.
			if(okResponse.code() >= 400 && okResponse.code() <= 599)
			{
				String s = AppContext.context.getString(R.string.server_unreachable);
				s = s + " \n(" + okResponse.message().toString() + ")";
				throw new ServerUnreachableException(s);
			}
			InputStream is = okResponse.body().byteStream();
			String string1 = okResponse.header("Content-Encoding");
			// The body is wrapped in a GZIPInputStream only when the reply says "gzip", compared
			// without regard to case; any other or missing encoding is read as is.
			boolean v = !TextUtils.isEmpty(string1) && string1.equalsIgnoreCase("gzip");
			is = v ? new GZIPInputStream(is): is;
			String temp = HttpUtils.readStream(is).toString();
			Logger.dumpToFile(temp, "stream_received_dump.txt");
			string = temp;
			}
			finally
			{
				// Closes the response on every path, including the 4xx/5xx throw, so the
				// connection is released.
				okResponse.close();
			}
		}
		catch(IOException e)
		{
			// Network and stream failures are wrapped; the exception's constructor keeps only the
			// cause's class name and message.
			String unreachable = AppContext.context.getString(R.string.server_unreachable);
			throw new ServerUnreachableException(unreachable, e);
		}
		// A null or zero-length reply text counts as unreachable, with "(Response was empty)"
		// appended to the message.
		if(TextUtils.isEmpty(string))
		{
			String unreachable = AppContext.context.getString(R.string.server_unreachable);
			unreachable = StringUtils.concat(unreachable, " \n(Response was empty)");
			throw new ServerUnreachableException(unreachable);
		}
		else
		{
			int notifierState = ErrorNotifier.defaultId;
			// Reached only with a non-empty reply, so notification 1007 is cancelled before the
			// JSON is parsed.
			ErrorNotifier.cancelNotification(1007);
			// A null mapper falls back to a new Gson. sendRequest always passes null, so
			// requests made through it always use a fresh one.
			Gson gs = gson == null ? new Gson() : gson;
			try
			{
				MessageDTO messageDTO;
				MessageDTO messageDTO2 = messageDTO = gs.fromJson(string, MessageDTO.class);
				return messageDTO2;
			}
			catch(Exception e)
			{
				// On a parse failure the raw reply is dumped, and the new exception's message is
				// the parse error, a blank line, then the whole reply text.
				Logger.dumpToFile(string, "stream_received_error_dump.txt");
				Exception ex = new Exception(e.getMessage() + "\n\n" + string);
				throw ex;
			}
		}
	}

	/**
	 * Entry point used by every operation in this class; logMessage only reaches the serializer.
	 */
	public static MessageDTO sendRequest(String urlAsString, MessageDTO messageDTO, boolean logMessage) throws Exception
	{
		MessageDTO dto = ServerApi.sendMessage(urlAsString, null, messageDTO, logMessage);
		return dto;
	}

	/**
	 * Sends type 1 to the primary URL with a fresh UserDTO holding only the username and password.
	 */
	public static AuthenticatedState login(String username, String password) throws Exception
	{
		UserDTO dto = new UserDTO();
		dto.setUsername(username);
		dto.setPassword(password);
		Map entityMap = SyncUtils.wrapSingle(UserDTO.class, dto);
		HashMap map = new HashMap();
		map.put("ENTITY", entityMap);
		MessageDTO requestDTO = new MessageDTO(1, map, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDTO, false);
		Gson gson = new Gson();
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
		if(responseDto.getContent() != null)
		{
			Map jwtMap = (Map)responseDto.getContent();
			String jwtTokenStr = (String)jwtMap.get("JWT");
			// Gson reads untyped JSON numbers as Double, so AUTH_TYPE arrives as e.g. 2.0 and
			// String.valueOf gives "2.0". Integer.parseInt would reject that text, so it goes
			// through Float.parseFloat and is cast to 2.
			float enumId = Float.parseFloat(String.valueOf(jwtMap.get("AUTH_TYPE")));
			TokenDTO.AuthenticationTypeEnum authType = TokenDTO.AuthenticationTypeEnum.fromCodeValue((int)enumId);
			JwtDTO jwtDTO = new JwtDTO();
			jwtDTO.setJwtString(jwtTokenStr);
			jwtDTO.setAuthenticationType(authType);
			String entityString = (String)jwtMap.get("ENTITY");
			// ENTITY and DEVICE are JSON text nested inside the map, so each is parsed again into
			// its DTO.
			UserDTO userDTO = gson.fromJson(JsonParser.parseString(entityString), UserDTO.class);
			String deviceString = (String)jwtMap.get("DEVICE");
			DeviceDTO deviceDTO = gson.fromJson(JsonParser.parseString(deviceString), DeviceDTO.class);
			List<License> userLicenses = BusinessSerializer.readList(License.class, jwtMap, "USER_LICENSES");
			List<License> deviceLicenses = BusinessSerializer.readList(License.class, jwtMap, "DEVICE_LICENSES");
			List<License> compilationLicenses = BusinessSerializer.readList(License.class, jwtMap, "COMPILATION_LICENSES");
			List<Server> servers = BusinessSerializer.readList(Server.class, jwtMap, "SERVERS");
			String message = (String)jwtMap.get("MESSAGE");
			AuthenticatedState authenticatedState = new AuthenticatedState(userDTO, jwtDTO, deviceDTO, userLicenses, deviceLicenses, compilationLicenses, servers, message);
			return authenticatedState;
		}
		// A reply that is not an error but has null content is reported as unreachable, with the
		// reason kept as the cause's message.
		Exception exception = new Exception("The content from messageDTO was null.");
		String unreachable = AppContext.context.getString(R.string.server_unreachable);
		throw new ServerUnreachableException(unreachable, exception);
	}

	/**
	 * Type 2 with no payload goes to the secondary URL with logging on; only a type 12 reply is
	 * treated as failure.
	 */
	public static void logout() throws Exception
	{
		MessageDTO requestDto = new MessageDTO(2, null, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.secondaryUrl(), requestDto, true);
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
	}

	/**
	 * The user is saved locally through EntitySaver before the type 7 request, so the local save
	 * stays in place even when the server rejects the update.
	 */
	public static void updateUser(User aUser) throws Exception
	{
		EntitySaver.save(aUser);
		Map entityDtoMap = SyncUtils.wrapSingle(UserDTO.class, SyncUtils.toDto(aUser));
		HashMap map = new HashMap();
		map.put("ENTITY", entityDtoMap);
		MessageDTO requestDto = new MessageDTO(7, map, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDto, false);
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
	}

	/**
	 * The username is also used as the email, and the password is set from IdGenerator before
	 * sending type 5. The reply content is returned as text, and String.valueOf makes null content
	 * the string "null".
	 */
	public static String resetPassword(String username) throws Exception
	{
		User newUser = new User();
		newUser.setUsername(username);
		newUser.setEmail(username);
		newUser.setPassword(IdGenerator.generate());
		Map entityDtoMap = SyncUtils.wrapSingle(UserDTO.class, SyncUtils.toDto(newUser));
		HashMap map = new HashMap();
		map.put("ENTITY", entityDtoMap);
		MessageDTO requestDto = new MessageDTO(5, map, null, null);
		MessageDTO responseDTO = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDto, false);
		if(responseDTO.getType() == 12)
		{
			Integer errorCode = responseDTO.getErrorCode();
			String errorMessage = String.valueOf(responseDTO.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
		return String.valueOf(responseDTO.getContent());
	}

	/**
	 * As in updateUser, the local save happens first, then type 3 is sent with the user as its
	 * entity.
	 */
	public static void removeUser(User aUser) throws Exception
	{
		EntitySaver.save(aUser);
		Map entityDtoMap = SyncUtils.wrapSingle(UserDTO.class, SyncUtils.toDto(aUser));
		HashMap map = new HashMap();
		map.put("ENTITY", entityDtoMap);
		MessageDTO requestDto = new MessageDTO(3, map, null, null);
		MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDto, false);
		if(responseDto.getType() == 12)
		{
			Integer errorCode = responseDto.getErrorCode();
			String errorMessage = String.valueOf(responseDto.getContent());
			throw new MessageDTO.KnownException(errorCode, errorMessage);
		}
	}

	/**
	 * Returns null without any request when NetworkState reports offline. Otherwise it sends type
	 * 20 and reads the same content layout as login, without JWT and AUTH_TYPE.
	 */
	public static LicenseState fetchLicenseState() throws Exception
	{
		if(!NetworkState.isOffline())
		{
			MessageDTO requestDto = new MessageDTO(20, null, null, null);
			MessageDTO responseDto = ServerApi.sendRequest(ServerUrls.primaryUrl(), requestDto, false);
			Gson gson = new Gson();
			if(responseDto.getType() == 12)
			{
				Integer errorCode = responseDto.getErrorCode();
				String errorMessage = String.valueOf(responseDto.getContent());
				throw new MessageDTO.KnownException(errorCode, errorMessage);
			}
			Map map = (Map)responseDto.getContent();
			String entityString = (String)map.get("ENTITY");
			UserDTO userDTO = gson.fromJson(JsonParser.parseString(entityString), UserDTO.class);
			String deviceString = (String)map.get("DEVICE");
			DeviceDTO deviceDTO = gson.fromJson(JsonParser.parseString(deviceString), DeviceDTO.class);
			List userLicenses =BusinessSerializer.readList(License.class, map, "USER_LICENSES");
			List deviceLicenses =BusinessSerializer.readList(License.class, map, "DEVICE_LICENSES");
			List compilationLicenses =BusinessSerializer.readList(License.class, map, "COMPILATION_LICENSES");
			List servers =BusinessSerializer.readList(Server.class, map, "SERVERS");
			String message = (String)map.get("MESSAGE");
			LicenseState licenseState = new LicenseState(userDTO, deviceDTO, userLicenses, deviceLicenses, compilationLicenses, servers, message);
			return licenseState;
		}
		return null;
	}

	/**
	 * The login result: the license data plus the JWT string and the authentication type.
	 */
	public static class AuthenticatedState extends LicenseState
	{
		public JwtDTO jwt;

		public AuthenticatedState(UserDTO user, JwtDTO jwt, DeviceDTO device, List<License> userLicenses,
								  List<License> deviceLicenses,
								  List<License> compilationLicenses,
								  List<Server> serverList,
								  String message)
		{
			super(user, device, userLicenses, deviceLicenses, compilationLicenses, serverList, message);
			this.jwt = jwt;
		}
	}

	/**
	 * Holds the user, the three license lists, the server list and the server's message, exactly
	 * as read from a reply map.
	 */
	public static class LicenseState
	{
		public String message;
		public List<Server> servers;
		public UserDTO user;
		public List<License> userLicenses;
		public List<License> deviceLicenses;
		public List<License> compilationLicenses;

		public LicenseState(UserDTO user, DeviceDTO device, List<License> userLicenses,
							List<License> deviceLicenses,
							List<License> compilationLicenses,
							List<Server> serverList,
							String message)
		{
			this.user = user;
			this.userLicenses = userLicenses;
			this.deviceLicenses = deviceLicenses;
			this.compilationLicenses = compilationLicenses;
			this.servers = serverList;
			this.message = message;
		}
	}

	public static class ResponseException extends Exception
	{
		public ResponseException(String message)
		{
			super(message);
		}
	}

	/**
	 * Carries the localized "server unreachable" text, optionally with a simplified cause.
	 */
	public static class ServerUnreachableException extends Exception
	{
		private static final long serialVersionUID = 1;

		public ServerUnreachableException(String detailMessage)
		{
			super(detailMessage);
		}
		/**
		 * With a cause, the cause's message follows after a blank line in parentheses, e.g.
		 * "…\n\n(SocketTimeoutException: timeout)".
		 */
		public String getMessage()
		{
			if(this.getCause() != null)
				return super.getMessage() + "\n\n" + "(" + this.getCause().getMessage() + ")";
			return super.getMessage();
		}

		public ServerUnreachableException(String message, Throwable cause)
		{
			// The cause is replaced by a new Exception whose text is the original's simple class
			// name and message, so its stack trace is not kept; a null cause throws
			// NullPointerException here.
			super(message, new Exception(cause.getClass().getSimpleName()  + ": " + cause.getMessage()));
		}
	}
}
