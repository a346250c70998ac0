/*
 * Holds process-wide platform services and settings in one lazily created singleton, where other
 * code registers and looks up the remote log, notification utilities, session, transport,
 * disclaimer helpers and various flags. setRemoteLog sends data staged before a remote log
 * existed. Ping results stored by setPingInfo and an IP info message are sent once and cleared,
 * while the install type and standalone version beans are posted on each call. isSdkMode and
 * isStandaloneInstallation throw IllegalStateException while their value is null. Platform
 * properties use a separate lock and are reloaded from the authorization server by
 * updatePlatformProperties.
 */
package com.dalralix.dds2.greed.service;

import com.dalralix.api.impl.connect.AuthorizationClient;
import com.dalralix.api.impl.connect.PingResult;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.disclaimer.DisclaimerChecker;
import com.dalralix.dds2.greed.model.IMarketView;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.IRemoteActLog;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.service.wiki.IWikiDocumentsService;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.ILocalLogController;
import com.dalralix.dds2.greed.util.IMqlDetectorService;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformServiceProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformServiceProvider.class);

	/**
	 * Guards only platformProperties; being static and separate, it never contends with the
	 * instance monitor used by the synchronized methods.
	 */
	private static final Object LOCK = new Object();

	private static volatile PlatformServiceProvider instance;

	private volatile IRemoteLog remoteLog;
	private volatile INotificationUtils notificationUtils;
	private volatile AlsMessageBean ipInfoAlsMessageBean;
	/**
	 * sdkMode and isGlobal are boxed, so a setter can store null; isSdkMode then throws, while
	 * isGlobal simply returns null.
	 */
	private volatile Boolean sdkMode = true;
	private volatile Boolean isGlobal = false;
	private volatile boolean hasSpreadMarkup = false;
	private volatile boolean showPrimaryInsider = false;
	private volatile boolean reducedExposure = false;
	/**
	 * pingKey and pingResults hold ping data staged until a remote log is set; they are cleared
	 * once delivered.
	 */
	private volatile String pingKey;
	private volatile List<PingResult> pingResults;
	private volatile PlatformDisclaimerController disclaimerController;
	private volatile IDisclaimerDialogProvider disclaimerDialogProvider;
	private volatile DisclaimerChecker disclaimerChecker;
	private volatile ISession session;
	private volatile Properties platformProperties;
	private volatile AlsMessageBean alsPlatformInstallTypeMessageBean;
	private volatile AlsMessageBean alsStandaloneVersionMessageBean;
	/**
	 * Has no default, so isStandaloneInstallation throws until setStandaloneInstallation stores a
	 * value.
	 */
	private volatile Boolean standaloneInstallation;
	private volatile ISessionBean sessionBean;
	/**
	 * Keeps the text n/a until setClientCountry replaces it.
	 */
	private volatile String clientCountry = "n/a";
	private volatile IEditorService editorService;
	private volatile IPlatformTransportService platformTransportService;
	private volatile ILocalLogController localLogController;
	private volatile String standAloneVersion;
	private volatile IAlsSendingService alsSendingService;
	private volatile IWikiDocumentsService wikiDocumentsService;
	private volatile IMqlDetectorService mqlDetectorService;
	private volatile IMarketView marketView;

	/**
	 * The private constructor leaves getInstance as the only way to obtain the provider; a default
	 * session bean is created here and can be replaced through setSessionBean.
	 */
	private PlatformServiceProvider() {
		sessionBean = new SessionBean();
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public synchronized static PlatformServiceProvider getInstance() {
		if (instance == null) {
			instance = new PlatformServiceProvider();
		}
		return instance;
	}

	/**
	 * Shares the instance monitor with setRemoteLog, so a reader waits until any flush in progress
	 * has finished.
	 */
	public synchronized IRemoteLog getRemoteLog() {
		return remoteLog;
	}

	public void setNotificationUtils(INotificationUtils notificationUtils) {
		this.notificationUtils = notificationUtils;
	}

	public INotificationUtils getNotificationUtils() {
		return notificationUtils;
	}

	public void setIpInfoAlsMessageBean(AlsMessageBean ipInfoAlsMessageBean) {
		this.ipInfoAlsMessageBean = ipInfoAlsMessageBean;
	}

	public synchronized void setRemoteLog(IRemoteLog remoteLog) {

		try {
			this.remoteLog = remoteLog;
			// A null argument makes this call throw. The error is logged, the staged ping and IP
			// data stay in place, and the second block still runs.
			IRemoteActLog remoteActLog = this.remoteLog.getRemoteActLog();
			// Ping data is forwarded only when the key has non-blank text and at least one result
			// exists. Clearing it afterwards stops a later setRemoteLog from sending it again.
			if (pingKey != null && !pingKey.trim().isEmpty() && pingResults != null && pingResults.size() > 0) {
				remoteActLog.addPingMessage(pingKey, pingResults);
				pingKey = null;
				pingResults = null;
			}
			// Posting needs notificationUtils to have been set before this call; the bean is
			// cleared afterwards, so it is sent once.
			if (ipInfoAlsMessageBean != null) {
				notificationUtils.postMessage(ipInfoAlsMessageBean);
				ipInfoAlsMessageBean = null;
			}
		} catch (Throwable e) {
			LOGGER.error("ALS error-1");
			LOGGER.error(e.getMessage(), e);
		}

		// A separate try block, so a failure above does not prevent these posts. These beans are
		// not cleared, so every setRemoteLog call posts them again.
		try {
			if (alsPlatformInstallTypeMessageBean != null) {
				notificationUtils.postMessage(alsPlatformInstallTypeMessageBean);
			}
			if (alsStandaloneVersionMessageBean != null) {
				notificationUtils.postMessage(alsStandaloneVersionMessageBean);
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}

	}

	/**
	 * Copies the list into a synchronized list, so later changes to the caller's list are not
	 * seen, and a null list throws NullPointerException. Ping info stored after the remote log is
	 * set waits for the next setRemoteLog call.
	 */
	public synchronized void setPingInfo(String pingKey, List<PingResult> pingResults) {
		this.pingKey = pingKey;
		this.pingResults = Collections.synchronizedList(new ArrayList<PingResult>(pingResults));
	}
	public PlatformDisclaimerController getDisclaimerController() {
		return disclaimerController;
	}

	public void setDisclaimerController(PlatformDisclaimerController disclaimerController) {
		this.disclaimerController = disclaimerController;
	}

	public IDisclaimerDialogProvider getDisclaimerDialogProvider() {
		return disclaimerDialogProvider;
	}

	public void setDisclaimerDialogProvider(IDisclaimerDialogProvider disclaimerDialogProvider) {
		this.disclaimerDialogProvider = disclaimerDialogProvider;
	}

	public DisclaimerChecker getDisclaimerChecker() {
		return disclaimerChecker;
	}

	public void setDisclaimerChecker(DisclaimerChecker disclaimerChecker) {
		this.disclaimerChecker = disclaimerChecker;
	}

	public ISession getSession() {
		return session;
	}

	public void setSession(ISession session) {
		this.session = session;
	}

	/**
	 * sdkMode starts as true, so this throws only after setSdkMode(null).
	 */
	public boolean isSdkMode() {
		if (sdkMode == null) {
			throw new IllegalStateException("The sdkMode is not set.");
		}
		return sdkMode;
	}

	public void setSdkMode(Boolean sdkMode) {
		this.sdkMode = sdkMode;
	}

	public Properties getPlatformProperties() {
		synchronized (LOCK) {
			return platformProperties;
		}
	}

	public void setPlatformProperties(Properties platformProperties) {
		synchronized (LOCK) {
			this.platformProperties = platformProperties;
		}
	}

	/**
	 * Requires setSession first, because the session id is read from it. Together with the
	 * configured account name and client version, the session id is sent to the authorization
	 * server. The returned properties replace the stored ones through the locked setter.
	 */
	public void updatePlatformProperties() {
		ISession session = getSession();
		String sessionId = session.getSessionId();
		String login = CommonContext.getConfig(CommonContext.ACCOUNT_NAME);
		String clientVersion = CommonContext.CLIENT_VERSION;
		AuthorizationClient authorizationClient = AuthorizationClient.getInstance();
		Properties properties = authorizationClient.getPlatformPropertiesFromAuthServer(login, clientVersion, sessionId);

		setPlatformProperties(properties);
	}

	public AlsMessageBean getAlsPlatformInstallTypeMessageBean() {
		return alsPlatformInstallTypeMessageBean;
	}

	public void setAlsPlatformInstallTypeMessageBean(AlsMessageBean alsPlatformInstallTypeMessageBean) {
		this.alsPlatformInstallTypeMessageBean = alsPlatformInstallTypeMessageBean;
	}

	public Boolean isStandaloneInstallation() {
		if (standaloneInstallation == null) {
			throw new IllegalStateException("The <standaloneInstallation> is not set.");
		}
		return standaloneInstallation;
	}

	public void setStandaloneInstallation(Boolean standaloneInstallation) {
		this.standaloneInstallation = standaloneInstallation;
	}

	public ISessionBean getSessionBean() {
		return sessionBean;
	}

	public void setSessionBean(ISessionBean sessionBean) {
		this.sessionBean = sessionBean;
	}

	/**
	 * Returns the boxed value as stored, which can be null after setGlobal(null).
	 */
	public Boolean isGlobal() {
		return isGlobal;
	}

	public void setGlobal(Boolean global) {
		isGlobal = global;
	}

	public boolean hasSpreadMarkup() {
		return hasSpreadMarkup;
	}

	public void setHasSpreadMarkup(boolean hasSpreadMarkup) {
		this.hasSpreadMarkup = hasSpreadMarkup;
	}

	public boolean isShowPrimaryInsiderDisclaimer() {
		return showPrimaryInsider;
	}

	public void setShowPrimaryInsiderDisclaimer(boolean showPrimaryInsiderDisclaimer) {
		this.showPrimaryInsider = showPrimaryInsiderDisclaimer;
	}

	public boolean isReducedExposure() {
		return reducedExposure;
	}

	public void setReducedExposure(boolean reducedExposure) {
		this.reducedExposure = reducedExposure;
	}

    public String getClientCountry() {
        return clientCountry;
    }

    public void setClientCountry(String clientCountry) {
        this.clientCountry = clientCountry;
    }

	public IEditorService getEditorService() {
		return editorService;
	}

	public void setEditorService(IEditorService editorService) {
		this.editorService = editorService;
	}

	public IPlatformTransportService getPlatformTransportService() {
		return platformTransportService;
	}

	public void setPlatformTransportService(IPlatformTransportService platformTransportService) {
		this.platformTransportService = platformTransportService;
	}

	public ILocalLogController getLocalLogController() {
		return localLogController;
	}

	public void setLocalLogController(ILocalLogController localLogController) {
		this.localLogController = localLogController;
	}

	public AlsMessageBean getAlsStandaloneVersionMessageBean() {
		return alsStandaloneVersionMessageBean;
	}

	public void setAlsStandaloneVersionMessageBean(AlsMessageBean alsStandaloneVersionMessageBean) {
		this.alsStandaloneVersionMessageBean = alsStandaloneVersionMessageBean;
	}

	public String getStandAloneVersion() {
		return standAloneVersion;
	}

	public void setStandAloneVersion(String standAloneVersion) {
		this.standAloneVersion = standAloneVersion;
	}

	public IAlsSendingService getAlsSendingService() {
		return alsSendingService;
	}

	public void setAlsSendingService(IAlsSendingService alsSendingService) {
		this.alsSendingService = alsSendingService;
	}

	public IWikiDocumentsService getWikiDocumentsService() {
		return wikiDocumentsService;
	}

	public void setWikiDocumentsService(IWikiDocumentsService wikiDocumentsService) {
		this.wikiDocumentsService = wikiDocumentsService;
	}

	public IMqlDetectorService getMqlDetectorService() {
		return mqlDetectorService;
	}

	public void setMqlDetectorService(IMqlDetectorService mqlDetectorService) {
		this.mqlDetectorService = mqlDetectorService;
	}

	public IMarketView getMarketView() {
		return marketView;
	}

	public void setMarketView(IMarketView marketView) {
		this.marketView = marketView;
	}
}
