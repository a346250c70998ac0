package com.dalralix.charts.data.datacache.storage;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackableWithError;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Facade between UI and local/remote-storage managers types.
 */
public interface IJForexRemoteStorageManager {
    
    /**
     * Downloads remote-file content via local-storage-manager, then opens save-as-dialog, then saves content to file selected by user.
     * 
     * @param parent
     * @param remoteFile
     * @return null if failed to download or user canceled save dialog
     */
    File downloadRemoteFileAndSaveToLocal(Component parent, AbstractRemoteFile remoteFile);
    
    /**
     * If JStore is enabled, then returns string "/" + filetype name. If disabled, then empty string.<br/>
     * Result can be used for local storage manager, when working as JStore cache.
     * 
     * @param fileType
     * @return null if fileType is null
     */
    String getDefaultPathForFileType(RemoteFileContentType fileType);
    
    /**
     * Uses {@link #getDefaultPathForFileType(RemoteFileContentType)} in case file type is provided. If fileTypes is not blank, then it takes first fileType.<br/>
     * Then format will be like: "/" + filetype name<br/>
     * If JStore:<br/>
     * a) enabled - then return value way described above.<br/>
     * b) disabled - then empty string is returned.
     * 
     * @param fileTypes
     * @return null if filetypes is null
     * @see #getDefaultPathForFileType(RemoteFileContentType)
     */
    String getDefaultPathForFilesType(List<RemoteFileContentType> fileTypes);

    /**
     * Just delegate to active remote-storage-manager instance (either local or jstore, depending on settings)
     * 
     * @param remoteFile
     * @param byteArrayListener
     * @see IRemoteStorageManager#loadVersionContent(com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion, com.dalralix.charts.data.datacache.storage.IRemoteStorageManager.IByteArrayListener)
     */
    void downloadRemoteFile(AbstractRemoteFile remoteFile, IRemoteStorageManager.IByteArrayListener byteArrayListener);
    
    /**
     * Same as {@link #saveRemoteFileAsynch(Window, AbstractRemoteFile, AbstractRemoteFile, Object, IToByteArrayInputStreamParser, ICallBackableWithError)}, only without callback argument.
     */
    <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFolder, AbstractRemoteFile remoteFileHeader, T objectToSerialize, IToByteArrayInputStreamParser<T> parser);
    
    /**
     * Method should work for both: local-storage and JStore case.
     * Serailizes to byte array using parser, then calls {@link IRemoteStorageManager#createNewRemoteFile(RemoteFolder, RemoteFileHeader, boolean, InputStream)}.
     * 
     * @param parent
     * @param remoteFolder
     * @param remoteFileHeader
     * @param objectToSerialize
     * @param parser
     * @param callback
     * @see IRemoteStorageManager#createNewRemoteFile(RemoteFolder, RemoteFileHeader, boolean, InputStream)
     */
    <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFolder, AbstractRemoteFile remoteFileHeader,
            T objectToSerialize, IToByteArrayInputStreamParser<T> parser, ICallBackableWithError<AbstractRemoteFile> callback);
    
    /**
     * Same as {@link #saveRemoteFileAsynch(Window, AbstractRemoteFile, Object, IToByteArrayInputStreamParser, ICallBackableWithError)}, only without callback argument.
     */
    <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFileHeader, T objectToSerialize, IToByteArrayInputStreamParser<T> parser);

    /**
     * Method should work for both: local-storage and JStore case. Serailizes to byte array using parser, then calls {@link IRemoteStorageManager#updateVersionContent(RemoteVersion, boolean, InputStream)}.
     * 
     * @param parent
     * @param remoteFileHeader
     * @param objectToSerialize
     * @param parser
     * @param callback
     * @see IRemoteStorageManager#updateVersionContent(RemoteVersion, boolean, InputStream)
     */
    <T> void saveRemoteFileAsynch(Window parent, AbstractRemoteFile remoteFileHeader, T objectToSerialize,
            IToByteArrayInputStreamParser<T> parser, ICallBackableWithError<AbstractRemoteFile> callback);

    /**
     * In local-storage case method has exact copy functionality of method {@link #loadRemoteFile(Window, AbstractRemoteFile, IFromByteArrayParser)}, in JStore case method fully overrides
     * {@link #loadRemoteFile(Window, AbstractRemoteFile, IFromByteArrayParser)} by implementing several steps that enable proper loading from JStore. Those steps are:
     * 
     * 1) lock object (so that no concurrent loading of same object occur)<br/>
     * 2) keys are loaded *LOCALLY*<br/>
     * 3) selecting most recent downloaded key<br/>
     * 4) downloading key's version file content<br/>
     * 5) extract its content via parser<br/>
     * 6) if no file available - call remote storage RPC<br/>
     * 7) download version and extract its content via parser<br/>
     * 8) cache it locally<br/>
     * 9) notify doneCallback with success or failure result.<br/>
     * 
     * @param parent
     * @param remoteFileHeader
     * @param parser
     * @param doneCallback
     * @see #loadRemoteFile(Window, AbstractRemoteFile, IFromByteArrayParser)
     */
    <T> void loadRemoteFileAsynch(final Window parent, final AbstractRemoteFile remoteFileHeader, final IFromByteArrayParser<T> parser,
            final ICallBackableWithError<T> doneCallback);
    
    /**
     * Wrapper of {@link #loadRemoteFileAsynch(Window, AbstractRemoteFile, IFromByteArrayParser, ICallBackableWithError)}.<br/>
     * Method blocks until loading finished. Then result object that was serialized to byte-array of loaded content is returned.
     * 
     * @param parent
     * @param remoteFileHeader
     * @param parser
     * @return null - if loading failed
     * @throws TimeoutException in case time-out occurred while download content
     */
    <T> T loadRemoteFile(Window parent, AbstractRemoteFile remoteFileHeader, IFromByteArrayParser<T> parser) throws TimeoutException;
    
    /**
     * Just delegate to active remote-storage-manager instance (either local or jstore, depending on settings)
     * 
     * @return JStoreSettings
     * @see IRemoteStorageManager#getJStoreSettings()
     */
    JStoreSettings getJStoreSettings();
   
    /**
     * Used to parse byte array to object.
     *
     * @param <T> - object's (object to be parsed) type
     */
    public interface IFromByteArrayParser<T> {
        
        /**
         * @param byteArray
         * @return null if failed to parse
         */
        public T fromByteArray(byte[] byteArray);
    }
    
    /**
     * Used to parse object to input stream of serialized byte array.
     *
     * @param <T> - object's (object to be parsed) type
     */
    public interface IToByteArrayInputStreamParser<T> {
        
        /**
         * @param object
         * @return null if failed to parse
         */
        public ByteArrayInputStream toByteArrayInputStream(T object);
    }
}
