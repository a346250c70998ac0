/*
 * Fetches platform components and the user's strategy list over HTTP from a storage server, using
 * the address, login, session id and ticket read from PlatformSessionClientBean. getFileSource
 * first checks one of two static byte caches, then builds a MessageFormat URL and opens the
 * connection. It rejects error statuses through checkResponseCode, requires a filename in
 * Content-Disposition, reads the body with createByteArray and caches the result by id.
 * getStrategiesList sends a query-string request and uses readResponse to take the "data" array
 * from the JSON reply.
 */
package com.dalralix.api.impl.util;

import com.dalralix.api.IDownloadableStrategy.ComponentType;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.connect.PlatformSessionClientBean;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Downloader for Dalralix Platform components
 *
 */
public class ComponentDownloader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentDownloader.class);
    
    private static final String GET_STRATEGYS_LIST_ACTION = "getUserStrategiesList";
    
    private static final String DATA = "data";
    
    /**
     * Only this status lets getStrategiesList read and parse the reply body.
     */
    private static final int HTTP_RESPONSE_OK = 200;


	/** Components cache */	
	private static Map<String, byte[]> fileCache = new HashMap<String, byte[]>(); 
	
	/** Components cache for user strategies */
	private static Map<String, byte[]> fileCacheOwn = new HashMap<String, byte[]>(); 

	
	/**
	 * Read once when the class loads and shared by every instance, just as the two static caches
	 * keyed by component id are.
	 */
	private static PlatformSessionClientBean platformSessionClientBean = PlatformSessionClientBean.getInstance();
		
	private static ComponentDownloader downloaderObject;
		
	
	/**
	 * get shared instance of ComponentDownloader
	 */
	public static synchronized ComponentDownloader getInstance() {
		// Created lazily on first call; the synchronized method keeps two callers from each
		// creating one.
		if(downloaderObject == null) {
			downloaderObject = new ComponentDownloader();							
		}		
		return downloaderObject;		
	}
	
	/**
	 * Download file from Dalralix server, store in cache
	 */
	public byte[] getFileSource( String id, ComponentType type) throws JFException{
		// Own strategies and platform components use separate caches, so one id can map to
		// different bytes per type. A hit returns the stored array itself, not a copy.
		if(fileCache.containsKey(id) && type != ComponentType.BLOCK_OWN_STRATEGY){
			return fileCache.get(id);
		}
		
		if(fileCacheOwn.containsKey(id) && type == ComponentType.BLOCK_OWN_STRATEGY){
			return fileCacheOwn.get(id);
		}		
		
		String userName = platformSessionClientBean.getUserName();
	    String sessionID = platformSessionClientBean.getSessionID();
	    String ticket =  platformSessionClientBean.getTicket();
	    String storageUrl = platformSessionClientBean.getStorageServerUrl();
    
		// Strategies and indicators use the compiled-file action and own strategies the
		// user-strategy action. Any other type leaves the path empty, so the request goes to the
		// bare storage URL.
		String componentParams = "";
		if (ComponentType.BLOCK_STRATEGY.equals(type) || ComponentType.BLOCK_INDICATOR.equals(type)){
			componentParams = "getCompiledFilePlatform?id={0}"+
								"&login={1}&sessionid={2}&ticket={3}";
		}else if (type == ComponentType.BLOCK_OWN_STRATEGY){
			componentParams = "getUserStrategy?id={0}&login={1}&sessionid={2}&ticket={3}";
		}
		    	    
		// The action is appended straight after storageUrl with no separator added.
		StringBuffer filePath = new StringBuffer()
		.append(storageUrl)
		.append(componentParams);
		
		
		
		HttpURLConnection hpCon;
		try {			
			// Opening the connection sends nothing yet; the request goes out when
			// checkResponseCode asks for the status.
			hpCon = getURLConnectionFromPath(id, filePath.toString(), userName, sessionID, ticket);
		} catch (IOException e) {
			String message = "Unable to download component " + id;
			LOGGER.error(message, e);
			throw new JFException(message, e);
		}
		
		checkResponseCode(hpCon);
				
		// A missing Content-Disposition header is treated as the id not existing on the server.
		String fileNameHeader = hpCon.getHeaderField("Content-Disposition");
		String fileName = parseNameFromHeader(fileNameHeader);
		if (fileName == null){
			String message = MessageFormat.format("File with id={0} not found ", id);
			LOGGER.error(message);
			throw new JFException(message);
		}
					
		LOGGER.debug("File name: "+fileName);			
		byte[] component = createByteArray(hpCon, id);	
		
		// Only successful downloads reach this point, because every failure above throws, so
		// errors are never cached.
		if(type == ComponentType.BLOCK_OWN_STRATEGY){
			fileCacheOwn.put(id, component);
		}else{
			fileCache.put(id, component);
		}
		

		return component;
		
	}


	/**
	 * Check response code if it is one of the forbidden codes then throws JFException with appropriate information.
	 */
	private void checkResponseCode(HttpURLConnection hpCon) throws JFException {
		String message = "Bad response from server: ";
		int responseCode;
		String responseMessage;
		try {
			responseCode = hpCon.getResponseCode();
			responseMessage = hpCon.getResponseMessage();
			LOGGER.debug(MessageFormat.format("Response from server: {0} {1}", responseCode, responseMessage));
		} catch (IOException e) {
			// The IOException cause is dropped; the caller only sees the fixed message.
			throw new JFException("No response from server");
		}
		// Only 400, 401, 403, 404 and 500 throw. Any other status, such as a redirect or 503,
		// returns normally and is left to the caller.
		switch (responseCode) {
			case HttpURLConnection.HTTP_BAD_REQUEST :
			case HttpURLConnection.HTTP_UNAUTHORIZED :
			case HttpURLConnection.HTTP_FORBIDDEN :
			case HttpURLConnection.HTTP_NOT_FOUND :
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				throw new JFException(message + responseMessage);
		}
	}


	/**
	 * Fills {0} to {3} with id, login, session id and ticket in that order, inserting the values
	 * as given. For example, id 42 and login u turn "getUserStrategy?id={0}&login={1}..." into
	 * "getUserStrategy?id=42&login=u...".
	 */
	private HttpURLConnection getURLConnectionFromPath(String id, String filePath,  String userName, String sessionID, String ticket) throws IOException {
		
		String urlPath = MessageFormat.format(filePath, id, userName, sessionID, ticket);
		
		// session id and ticket are masked in the log
		LOGGER.debug( "URL: " + MessageFormat.format(filePath, id, userName, "***", "***") );
		
		URL httpUrl = new URL(urlPath);
		HttpURLConnection hpCon = (HttpURLConnection)httpUrl.openConnection();
		return hpCon;
	}
	
	/**
	 * Requires a positive Content-Length, so an unknown (-1) or zero length throws before anything
	 * is read. When the length is positive, the loop reads one byte at a time until end of stream
	 * rather than stopping at len.
	 */
	private byte[] createByteArray(URLConnection hpCon, String componentId) throws JFException {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		int len;
		len = hpCon.getContentLength();
		if (len > 0) {
			int c;
			InputStream input;
			try {
				input = hpCon.getInputStream();

				while ((c = input.read()) != -1) {
					byteOutputStream.write(c);
				}
				byte[] byteArray = byteOutputStream.toByteArray();
				input.close();
				byteOutputStream.close();
				return byteArray;
			} catch (IOException e) {
				throw new JFException("Error retrieving file.", e);
			}
		} else {
			String message = "No Content Available";
			LOGGER.info(message);
			throw new JFException(message);
		}
	}	
	
	/**
	 * get list of strategies from storage server
	 */
	public JSONArray getStrategiesList() throws JFException {
	
		// Credentials go into the query string directly; the debug line below logs only the base
		// URL and action, not them.
		StringBuffer urlStringBuffer = new StringBuffer()
		.append(PlatformSessionClientBean.getInstance().getStorageServerUrl());
	
		urlStringBuffer.append(GET_STRATEGYS_LIST_ACTION)
		.append("?sessionid=").append(PlatformSessionClientBean.getInstance().getSessionID())
		.append("&ticket=").append(PlatformSessionClientBean.getInstance().getTicket())
		.append("&login=").append(PlatformSessionClientBean.getInstance().getUserName());
		
		JSONArray jsonArr = null;
		try {
			
			URL url = new URL(urlStringBuffer.toString());
			LOGGER.debug(" Sending request: "+PlatformSessionClientBean.getInstance().getStorageServerUrl()+GET_STRATEGYS_LIST_ACTION);			
			HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
			urlc.setDoOutput(true);		
			urlc.connect();			
			// Listed error codes throw here. Any other non-200 status skips parsing and ends in
			// the Empty List exception.
			checkResponseCode(urlc);
						
			if (HTTP_RESPONSE_OK == urlc.getResponseCode()) {
				String response = readResponse(urlc);
				JSONObject json = new JSONObject(response);			
				jsonArr = json.getJSONArray( DATA );
				LOGGER.debug("Data recieved: "+json.getJSONArray( DATA ));
			}				
			urlc.disconnect();
		}catch (MalformedURLException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (JSONException e ) {			
			e.printStackTrace();
		}	
		
		if (jsonArr == null){
			throw new JFException(" Empty List ");
		}
		
		return jsonArr;			
	}

	
	
	/**
	 * Read response from server
	 */
	public static String readResponse(URLConnection connection) throws IOException {
		// Decodes with the platform default charset and joins lines with their breaks removed, so
		// a multi-line JSON body becomes one string. The reader is closed even when reading fails.
		String result = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new  InputStreamReader(connection.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String tempRes;
			while ((tempRes = reader.readLine()) != null) {
				sb.append(tempRes);
			}
			result = sb.toString();
		} finally {
			if(reader != null) {
				reader.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns everything after the first "filename=", e.g. "attachment; filename=a.jfx" gives
	 * "a.jfx". It returns null only when the header is absent, which getFileSource reports as file
	 * not found.
	 */
	private String parseNameFromHeader(String fileNameHeader) {
		if(fileNameHeader == null) {
			return null;
		}
		String token = "filename=";
		String fullFileName = fileNameHeader.substring(fileNameHeader.indexOf(token)+token.length());
		return fullFileName;
	}
}
