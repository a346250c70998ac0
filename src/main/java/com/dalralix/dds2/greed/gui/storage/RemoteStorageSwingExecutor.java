/*
 * Runs remote storage operations (uploads; creating, editing and deleting folders, files, versions
 * and keys; loading children, versions, keys, schemas and the community user) through
 * RemoteStorageSwingWorker instances that share one progress listener. Each operation method
 * builds an anonymous worker: doInBackground makes one call on the IRemoteStorageManager, and
 * onDone takes the result with get() and hands it to the caller's callback. Failures go to
 * handleError, except in loadChildren(ICallBackableWithError) and loadCommunityUser, which pass
 * them to the callback's handleException. handleError first tries the community account link hint
 * and otherwise shows a shortened, cleaned message in an error dialog.
 */
package com.dalralix.dds2.greed.gui.storage;

import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DetailedDataCacheException;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.CommunityUser;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.storage.dialog.NameDescription;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackableWithError;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreValidation;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorageSwingWorker;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteStorageSwingExecutor {

	
		protected static final Logger LOGGER = LoggerFactory.getLogger(RemoteStorageSwingExecutor.class);

		/**
		 * Handed to every worker this class creates, so each operation reports through the same
		 * listener.
		 */
		private final ILazyLoadingProgressListener storageProgressListener;
		private final IRemoteStorageManager remoteStorageManager;
		/**
		 * Parent window for error dialogs and for the account link hint in handleError.
		 */
		private final Window ownerWindow;
		/**
		 * Passed only to JStoreValidation in handleError.
		 */
		private final JStoreSettings jstoreSettings;
		
		
		/**
		 * @param jstoreSettings	- used when showing the missing community account link hint on errors
		 */
		public RemoteStorageSwingExecutor(ILazyLoadingProgressListener storageProgressListener, IRemoteStorageManager remoteStorageManager, Window ownerWindow, JStoreSettings jstoreSettings) {
			super();
			this.storageProgressListener = storageProgressListener;
			this.remoteStorageManager = remoteStorageManager;
			this.jstoreSettings = jstoreSettings;
			this.ownerWindow = ownerWindow;
		}

		/**
		 * Convenience overload with a no-op callback, so the created header is discarded; failures
		 * still reach handleError.
		 */
		public void uploadNewFile(final InputStream fileContentInputStream, final RemoteFolder parentFolder, final RemoteFileHeader fileHeader) {
			uploadNewFile(fileContentInputStream, parentFolder, fileHeader, new ICallBackable<RemoteFileHeader>() { @Override public void callBack(RemoteFileHeader param) {} });
		}
		
		/**
		 * A missing file is reported through handleError instead of being thrown, and no upload
		 * starts. The opened stream is passed on and is not closed by this method.
		 */
		public void uploadNewFile(File file, final RemoteFolder parentFolder, final RemoteFileHeader fileHeader, ICallBackable<RemoteFileHeader> callbacker) {
			InputStream fileContentInputStream;
			try {
				fileContentInputStream = new FileInputStream(file);
				uploadNewFile(fileContentInputStream, parentFolder, fileHeader, callbacker);
			} catch (FileNotFoundException e) {
				handleError(e);
			}
		}
		
		/**
		 * The caller's stream is read by createNewRemoteFile inside the worker, so it must stay
		 * open until the background call has used it.
		 */
		public void uploadNewFile(final InputStream fileContentInputStream, final RemoteFolder parentFolder, final RemoteFileHeader fileHeader, final ICallBackable<RemoteFileHeader> callbacker) {
			RemoteStorageSwingWorker<RemoteFileHeader> worker = new RemoteStorageSwingWorker<RemoteFileHeader>(getStorageProgressListener()) {
				@Override
				protected RemoteFileHeader doInBackground() throws Exception {
					RemoteFileHeader newRemoteFile = getRemoteStorageManager().createNewRemoteFile(parentFolder, fileHeader, fileContentInputStream);
					return newRemoteFile;
				}
				@Override
				protected void onDone() {
					try {
						// get() either returns the background result or throws its failure, so
						// this one catch also covers an exception thrown by the callback itself.
						RemoteFileHeader newRemoteFile = get();
						callbacker.callBack(newRemoteFile);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}

		/**
		 * The folder is created inside remoteFolder, using the name and description from the
		 * dialog data.
		 */
		public void createNewFolder(final RemoteFolder remoteFolder, final NameDescription nameDescription, final ICallBackable<RemoteFolder> callbacker) {
			RemoteStorageSwingWorker<RemoteFolder> worker = new RemoteStorageSwingWorker<RemoteFolder>(getStorageProgressListener()) {
				@Override
				protected RemoteFolder doInBackground() throws Exception {
					RemoteFolder result= getRemoteStorageManager().createNewFolder(nameDescription.getName(), nameDescription.getDescription(), remoteFolder);
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteFolder newFolder = get();
						callbacker.callBack(newFolder);
					} catch (Exception e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}
		


		public void deleteFolder(final RemoteFolder remoteFolder, final ICallBackable<RemoteFolder> callbacker) {
			RemoteStorageSwingWorker<Void> worker = new RemoteStorageSwingWorker<Void>(getStorageProgressListener()) {
				@Override
				protected Void doInBackground() throws Exception {
					getRemoteStorageManager().deleteFolder(remoteFolder);
					return null;
				}
				@Override
				protected void onDone() {
					try {
						get();
						callbacker.callBack(remoteFolder);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}
		
		public void deleteFile(final RemoteFileHeader remoteFile, final ICallBackable<RemoteFileHeader> callbacker) {
			RemoteStorageSwingWorker<Void> worker = new RemoteStorageSwingWorker<Void>(getStorageProgressListener()) {
				@Override
				protected Void doInBackground() throws Exception {
					// Same pattern as deleteFolder: on success the callback receives the header
					// that was passed in.
					getRemoteStorageManager().deleteFileHeader(remoteFile);
					return null;
				}
				@Override
				protected void onDone() {
					try {
						get();
						callbacker.callBack(remoteFile);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}
		

		public ILazyLoadingProgressListener getStorageProgressListener() {
			return storageProgressListener;
		}

		public IRemoteStorageManager getRemoteStorageManager() {
			return remoteStorageManager;
		}
		
		
		
		
		/**
		 * Two stages. First, the account link check runs on a new thread created for each call.
		 * Second, if the check returns false, an error dialog is posted. The returned future is
		 * not kept, so if the check throws, the second stage is skipped and nothing is shown.
		 */
		public void handleError(final Throwable e) {
			CompletableFuture.supplyAsync( () -> { 
				boolean showed = JStoreValidation.checkAndShowCommunityAccountLinkAbsence(ownerWindow, e, jstoreSettings);
				return showed;
			}, 
			new Executor() {
				@Override
				public void execute(Runnable command) {
					// A plain thread per task rather than the common pool; the thenApply stage
					// below normally runs on this same thread once the check completes.
					new Thread(command).start();
				}
			})
			.thenApply(showed -> {
				// true means the community account link hint was already shown for this error, so
				// no second dialog appears.
				if (!showed) {
					String msg;
					// A non-null key selects a localized text. Otherwise the raw message is logged
					// with its stack trace, and exception class prefixes are stripped from it.
					String key = JStoreValidation.getJStoreErrorKey(e);
					if (key == null) {
						LOGGER.error(e.getLocalizedMessage(), e);
						msg = prepareErrorMsg(e.getLocalizedMessage());
					} else {
						msg = LocalizationManager.getText(key);
					}
					// Long messages are cut. For example, a 300-character message keeps its first
					// 250 characters plus "...", giving 253. A null message skips the cut and is
					// passed to the dialog as is.
					final int MAX_MSG_LENGTH = 250;
					if (msg != null && msg.length() > MAX_MSG_LENGTH) {
						msg = msg.substring(0, MAX_MSG_LENGTH) + "...";
					}
					// msg is reassigned above, so it is copied into an effectively final local
					// that the anonymous Runnable can capture.
					String message = msg;
					// The dialog is posted to the Swing event thread because this code runs on the
					// thread created above.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							CommonOptionPane.showErrorMessage(ownerWindow, message);
						}
					});
				}
				return null;
			});
		}
		
		
		
		/**
		 * @return msg with removed advanced info
		 */
		private String prepareErrorMsg(String msg) {
			// A null message is returned as is, which avoids calling contains on null in
			// removeExceptionName.
			if (msg == null) {
				return null;
			}
			// Both exception class names are stripped in turn. For example,
			// "com.dalralix.charts.data.datacache.DataCacheException: Folder exists" becomes
			// "Folder exists", and the second pass leaves it unchanged.
			String result = removeExceptionName(DataCacheException.class, msg);
			result = removeExceptionName(DetailedDataCacheException.class, result);
			return result;
		}

		private String removeExceptionName(Class<?> exceptionClazz, String msg) {
			// The prefix is the fully qualified class name followed by a colon, as it appears when
			// an exception's toString is embedded in another message.
			final String DATA_CACHE_EXCEPTION = exceptionClazz.getName() + ":";
			String result = msg;
			// replaceAll reads the prefix as a regular expression in which each dot matches any
			// character, so the literal name still matches itself. Every occurrence is removed,
			// and trim only drops whitespace at the two ends.
			if  (result.contains(DATA_CACHE_EXCEPTION)) {
				// remove java advanced like "com.dalralix.charts.data.datacache.DataCacheException:"
				result = result.replaceAll(DATA_CACHE_EXCEPTION, "").trim();
			}
			return result;
		}

		/**
		 * Same handling as the File overload of uploadNewFile: a missing file goes to handleError,
		 * and the open stream is passed on without being closed here.
		 */
		public void uploadVersion(File file, final RemoteFileHeader targetFileHeader, RemoteVersion remoteVersion, final ICallBackable<RemoteVersion> callbacker) {
			InputStream fileContentInputStream;
			try {
				fileContentInputStream = new FileInputStream(file);
				uploadVersion(fileContentInputStream, targetFileHeader, remoteVersion, callbacker);
			} catch (FileNotFoundException e) {
				handleError(e);
			}
		}
		
		public void uploadVersion(final InputStream fileContentInputStream, final RemoteFileHeader targetFileHeader, final RemoteVersion remoteVersion, final ICallBackable<RemoteVersion> callbacker) {
			RemoteStorageSwingWorker<RemoteVersion> worker = new RemoteStorageSwingWorker<RemoteVersion>(getStorageProgressListener()) {
				@Override
				protected RemoteVersion doInBackground() throws Exception {
					// Creates a new version under targetFileHeader from the supplied version data
					// and the stream content; the callback receives the version the manager
					// returns.
					RemoteVersion result = getRemoteStorageManager().createNewVersion(targetFileHeader, remoteVersion, fileContentInputStream);
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteVersion newVersion = get();
						callbacker.callBack(newVersion);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}

		/**
		 * Uses the field directly instead of the getter, which holds the same listener.
		 */
		public void loadVersions(final RemoteFileHeader remoteFile, final ICallBackable<List<RemoteVersion>> callBacker) {
			RemoteStorageSwingWorker<List<RemoteVersion>> worker = new RemoteStorageSwingWorker<List<RemoteVersion>>(storageProgressListener) {
				@Override
				protected List<RemoteVersion> doInBackground() throws Exception {
					List<RemoteVersion> versions = getRemoteStorageManager().loadVersions(remoteFile);
					return versions;
				}
				@Override
				protected void onDone() {
					try {
						List<RemoteVersion> versions = get();
						callBacker.callBack(versions);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}

		public void downloadVersion(final RemoteVersion remoteVersion, final ICallBackableWithError<byte[]> callbacker) {
			RemoteStorageSwingWorker<byte[]> worker = new RemoteStorageSwingWorker<byte[]>(getStorageProgressListener()) {
				@Override
				protected byte[] doInBackground() throws Exception {
					// The content arrives as byte array chunks through this listener, and each
					// chunk goes straight to the caller's callback from inside doInBackground.
					getRemoteStorageManager().loadVersionContent(remoteVersion, new IRemoteStorageManager.IByteArrayListener() {
						@Override
						public void onByteArray(byte[] byteArray) throws IOException {
							callbacker.callBack(byteArray);
						}
					});
					
					return null; // no need cause of callback
				}
				@Override
				protected void onDone() {
					try {
						byte[] result = get();
						// get() yields the null returned above, so after the streamed chunks the
						// callback receives one more call with null.
						callbacker.callBack(result);
					} catch (Throwable e) {
						handleError(e);
						// On failure the error is shown through handleError and also passed to the
						// callback, so the caller can react as well.
						callbacker.handleException(e);
						
					}
				}
			};
			
			worker.performExecution();
		}

		public void deleteVersion(final RemoteVersion remoteVersion, final ICallBackable<RemoteVersion> callbacker) {
			RemoteStorageSwingWorker<RemoteVersion> worker = new RemoteStorageSwingWorker<RemoteVersion>(getStorageProgressListener()) {
				@Override
				protected RemoteVersion doInBackground() throws Exception {
					getRemoteStorageManager().deleteVersion(remoteVersion);
					// The manager call returns nothing, so the input version is returned and
					// becomes the callback argument on success.
					return remoteVersion;
				}
				@Override
				protected void onDone() {
					try {
						RemoteVersion result = get();
						callbacker.callBack(result);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();			
		}

		public void editFolder(final RemoteFolder remoteFolder, final NameDescription nameDescription, final ICallBackable<RemoteFolder> callbacker) {
			RemoteStorageSwingWorker<RemoteFolder> worker = new RemoteStorageSwingWorker<RemoteFolder>(getStorageProgressListener()) {
				@Override
				protected RemoteFolder doInBackground() throws Exception {
					// Name is passed before description here and in saveFileHeader below.
					RemoteFolder result = getRemoteStorageManager().saveFolder(remoteFolder, nameDescription.getName(), nameDescription.getDescription());
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteFolder folder = get();
						callbacker.callBack(folder);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();			
		}

		public void editFile(final RemoteFileHeader remoteFileHeader, final NameDescription nameDescription, final ICallBackable<RemoteFileHeader> callbacker) {
			RemoteStorageSwingWorker<RemoteFileHeader> worker = new RemoteStorageSwingWorker<RemoteFileHeader>(getStorageProgressListener()) {
				@Override
				protected RemoteFileHeader doInBackground() throws Exception {
					RemoteFileHeader result = getRemoteStorageManager().saveFileHeader(remoteFileHeader, nameDescription.getName(), nameDescription.getDescription());
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteFileHeader file = get();
						callbacker.callBack(file);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();			
		}

		public void editVersion(final RemoteVersion version, final NameDescription nameDescription, final ICallBackable<RemoteVersion> callbacker) {
			RemoteStorageSwingWorker<RemoteVersion> worker = new RemoteStorageSwingWorker<RemoteVersion>(getStorageProgressListener()) {
				@Override
				protected RemoteVersion doInBackground() throws Exception {
					// Unlike saveFolder and saveFileHeader, saveVersion receives the description
					// first and the name second.
					RemoteVersion result = getRemoteStorageManager().saveVersion(version, nameDescription.getDescription(), nameDescription.getName());
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteVersion updatedVersion = get();
						callbacker.callBack(updatedVersion);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();			
		}

		/**
		 * Adapts a plain callback: results are forwarded, and failures are shown through
		 * handleError.
		 */
		public void loadChildren(final RemoteFolder parentFolder, final ICallBackable<List<AbstractRemoteFile>> callbacker) {
			loadChildren(parentFolder, new ICallBackableWithError<List<AbstractRemoteFile>>() {
				@Override
				public void callBack(List<AbstractRemoteFile> param) {
					callbacker.callBack(param);
				}
				@Override
				public void handleException(Throwable exception) {
					handleError(exception);
				}
			});
		}
		
		/**
		 * Failures go only to the callback's handleException and never to handleError, so the
		 * caller decides whether a dialog appears.
		 */
		public void loadChildren(final RemoteFolder parentFolder, final ICallBackableWithError<List<AbstractRemoteFile>> callbacker) {
			RemoteStorageSwingWorker<List<AbstractRemoteFile>> worker = new RemoteStorageSwingWorker<List<AbstractRemoteFile>>(getStorageProgressListener()) {
				@Override
				protected List<AbstractRemoteFile> doInBackground() throws Exception {
					return getRemoteStorageManager().loadChildren(parentFolder);
				}
				@Override
				protected void onDone() {
					try {
						callbacker.callBack(get());
					} catch (Throwable e) {
						callbacker.handleException(e);
					}
				}
			};
			
			worker.performExecution();			
		}
		


		public void loadKeys(final RemoteFileHeader remoteFile, final ICallBackable<List<RemoteStorageKey>> callBacker) {
			RemoteStorageSwingWorker<List<RemoteStorageKey>> worker = new RemoteStorageSwingWorker<List<RemoteStorageKey>>(storageProgressListener) {
				@Override
				protected List<RemoteStorageKey> doInBackground() throws Exception {
					// Loads the keys attached to remoteFile; the callback receives the list
					// exactly as the manager returns it.
					List<RemoteStorageKey> keys = getRemoteStorageManager().loadKeys(remoteFile);
					return keys;
				}
				@Override
				protected void onDone() {
					try {
						List<RemoteStorageKey> versions = get();
						callBacker.callBack(versions);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}
		 
		/**
		 * Looks up a file header by the given key hash and passes it, as returned by the manager,
		 * to the callback.
		 */
		public void submitKey(final String keyHash, final ICallBackable<RemoteFileHeader> callbacker) {
			RemoteStorageSwingWorker<RemoteFileHeader> worker = new RemoteStorageSwingWorker<RemoteFileHeader> (storageProgressListener) {
				@Override
				protected RemoteFileHeader doInBackground() throws Exception {
					RemoteFileHeader resul = getRemoteStorageManager().loadByKeyHash(keyHash);
					return resul;
				}
				@Override
				protected void onDone() {
					RemoteFileHeader resul = null;
					try {
						resul = get();
						callbacker.callBack(resul);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}
		
		public void createNewKey(final RemoteStorageKey key, final RemoteFileHeader remoteFile, final ICallBackable<RemoteStorageKey> callbacker) {
			RemoteStorageSwingWorker<RemoteStorageKey> worker = new RemoteStorageSwingWorker<RemoteStorageKey>(storageProgressListener) {
				@Override
				protected RemoteStorageKey doInBackground() throws Exception {
					// The manager receives both the key data and the file it belongs to; the
					// callback receives the key the manager returns.
					RemoteStorageKey resul = getRemoteStorageManager().createNewKey(key, remoteFile);
					return resul;
				}
				@Override
				protected void onDone() {
					RemoteStorageKey resul = null;
					try {
						resul = get();
						callbacker.callBack(resul);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}

		 
		public void editKey(final RemoteStorageKey key, final ICallBackable<RemoteStorageKey> callbacker) {
			RemoteStorageSwingWorker<RemoteStorageKey> worker = new RemoteStorageSwingWorker<RemoteStorageKey>(storageProgressListener) {
				@Override
				protected RemoteStorageKey doInBackground() throws Exception {
					// Saves the given key and passes the manager's returned key to the callback.
					RemoteStorageKey result = getRemoteStorageManager().saveKey(key);
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteStorageKey result = get();
						callbacker.callBack(result);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}
		 
		

		public void deleteKey(final RemoteStorageKey key, final ICallBackable<Void> callbacker) {
			RemoteStorageSwingWorker<Void> worker = new RemoteStorageSwingWorker<Void>(storageProgressListener) {
				@Override
				protected Void doInBackground() throws Exception {
					getRemoteStorageManager().deleteKey(key);
					return null;
				}
				@Override
				protected void onDone() {
					try {
						get();
						// The Void result carries nothing, so the callback is invoked with null
						// only to signal success.
						callbacker.callBack(null);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}

		

		/**
		 * The stream is read by updateVersionContent inside the worker, and this method does not
		 * close it.
		 */
		public void updateVersionContent(final RemoteVersion version, final InputStream versionContentInputStream, final ICallBackable<RemoteVersion> callbacker) {
			RemoteStorageSwingWorker<RemoteVersion> worker = new RemoteStorageSwingWorker<RemoteVersion>(storageProgressListener) {
				@Override
				protected RemoteVersion doInBackground() throws Exception {
					RemoteVersion result = getRemoteStorageManager().updateVersionContent(version, versionContentInputStream);
					return result;
				}
				@Override
				protected void onDone() {
					try {
						RemoteVersion result = get();
						callbacker.callBack(result);
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();
		}

		public void loadSchemas(final ICallBackable<List<RemoteFolder>> callbacker) {
			RemoteStorageSwingWorker<List<RemoteFolder>> worker = new RemoteStorageSwingWorker<List<RemoteFolder>>(getStorageProgressListener()) {
				@Override
				protected List<RemoteFolder> doInBackground() throws Exception {
					// The schemas come back as a list of RemoteFolder and are passed unchanged to
					// the callback.
					List<RemoteFolder> schemas = getRemoteStorageManager().loadSchemas();
					return schemas;
				}
				@Override
				protected void onDone() {
					try {
						callbacker.callBack(get());
					} catch (Throwable e) {
						handleError(e);
					}
				}
			};
			
			worker.performExecution();	
		}

		public void loadCommunityUser(final ICallBackableWithError<CommunityUser> callbacker) {
			// Defaults notifyListener to true.
			loadCommunityUser(callbacker, true);
		}

		public void loadCommunityUser(final ICallBackableWithError<CommunityUser> callbacker, boolean notifyListener) {
			// notifyListener is handed to the worker constructor along with the shared listener;
			// failures go only to the callback's handleException, not to handleError.
			RemoteStorageSwingWorker<CommunityUser> worker = new RemoteStorageSwingWorker<CommunityUser>(getStorageProgressListener(), notifyListener) {
				@Override
				protected CommunityUser doInBackground() throws Exception {
					CommunityUser communityUser = getRemoteStorageManager().loadCommunityUser();
					return communityUser;
				}
				@Override
				protected void onDone() {
					try {
						callbacker.callBack(get());
					} catch (Throwable e) {
						callbacker.handleException(e);
					}
				}
			};
			
			worker.performExecution();	
		}

	
}
