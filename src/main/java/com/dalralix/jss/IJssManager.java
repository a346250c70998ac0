package com.dalralix.jss;

import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds3.transport.msg.jss.StrategyParameter;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.jss.nofication.JssEventsListener;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * A JSS manager, a front end of JSS. 
 */
public interface IJssManager {
	
	/**
	 * Add JSS listener
	 * @param listener JssEventsListener
	 * @return true if all went fines, false otherwise
	 */
	public boolean addJssListener(JssEventsListener listener);
	
	
	/**
	 * Remove JSS listener
	 * @param listener JssEventsListener
	 * @return true if all went fines, false otherwise
	 */
	public boolean removeJssListener(JssEventsListener listener);
	
	
	/**
	 * Get the list of all registered listeners 
	 * @return List<JssEventsListener>
	 */
	public List<JssEventsListener> getJssListeners();
	
	
	/**
	 * Set the transport client for this manager
	 * @param transportClient
	 */
	public void setTransportClient(TransportClient transportClient);
	
	
	/**
	 * This is the way the manager should be shut down. 
	 */
	public void shutdown();

	
	/**
	 * Check whether transport is online - ready for further operations
	 * @return true if transport is online, false otherwise
	 */
	public boolean isTransportOnline();
	
	
	/**
	 * Launch the remote strategy
	 * @param strategyBean StrategyNewBean to launch
	 * @param parametersOverride replace remote parameters by the params from this bean
	 * @return UUID of the operation
	 * @throws JssException
	 */
	public String launchStrategyAsynch(final StrategyNewBean strategyBean, final boolean parametersOverride) throws JssException, IOException;
	
	/**
	 * Launches like launchStrategyAsynch but also takes strategyBean and parametersOverride
	 * through a separate entry point. Returns the operation UUID and throws JssException or
	 * IOException.
	 */
	public String launchStrategyWithBeanUpdateAsynch(final StrategyNewBean strategyBean, final boolean parametersOverride) throws JssException, IOException;

    /**
	 * Stop the remote strategy
	 * @param strategyBean
	 * @return UUID of the operation
	 * @throws JssException
	 */
	public String stopStrategyAsynch(final StrategyNewBean strategyBean) throws JssException;
	

    /**
     * Request user properties
     * @return UUID of the operation
     * @throws JssException
     */
    public String requestUserPropertiesAsynch() throws JssException;

	
	/**
	 * Changes strategy remote parameters by the params in the supplied bean.
	 * IMPORTANT: if the strategy is running, only changeable (OPTIMIZABLE) properties are changed
	 * @param strategyBean
	 * @throws JssException
	 */
	public String changeStrategyParametersAsynch(final StrategyNewBean strategyBean) throws JssException;
	
	
	/**
	 * Changes strategy remote parameters by the params supplied.
	 * IMPORTANT: if the strategy is running, only changeable (OPTIMIZABLE) properties are changed
	 * @param remoteStrategyClassName
	 * @param parameters
	 * @return UUID of operation
	 * @throws JssException
	 */
	public String changeStrategyParametersAsynch(final String remoteStrategyClassName, final Collection<StrategyParameter> parameters) throws JssException;

	
	/**
	 * Requests strategy parameters
	 * @param strategyBean
	 * @return UUID of operation
	 * @throws JssException
	 */
	public String requestStrategyParametersAsynch(final StrategyNewBean strategyBean) throws JssException;
	
	
	/**
	 * Broadcast message asynchronously
	 * @param messageText String
	 * @param jfUUID String
	 * @param instrumentStr String
	 */
	public void broadcastMessageAsynch(final String messageText, final String jfUUID, final String instrumentStr) throws JssException;
	

	/**
	 * Send a 'Request Strategy List' message 
	 * @return UUID of operation
	 * @throws JssException
	 */
	public String requestStrategiesListAsynch() throws JssException;

	
	/**
	 * Send message to request strategies list, does not kill the current thread 
	 * in case of errors but returns EMPTY STRING to the caller
	 * @return UUID of operation or ""
	 */
	public String safeRequestStrategiesListAsynch();
	
	
	/**
	 * Converts remote strategy parameters into run parameters, one call per collection of
	 * parameters received from the remote side.
	 */
	public List<StrategyRunParameter> convert(final Collection<StrategyParameter> remote);
	
	
	/**
	 * Converts the same remote parameter collection into local parameter objects for editing on
	 * the client side.
	 */
	public List<ParameterLocal> convertToLocal(final Collection<StrategyParameter> remote);
	
	
	/**
	 * Converts local parameters back into the remote form; pairs with convertToLocal and is used
	 * when sending changes out.
	 */
	public List<StrategyParameter> convertFromLocal(final Collection<ParameterLocal> localParameters);


	/**
	 * Checks strategy jss support locally 
	 * @param strategyBean StrategyNewBean
	 * @param notificationsUtils INotificationUtils
	 * @return true if the strategy is supported remotely, false otherwise
	 */
	public boolean isRemotelySupported(final StrategyNewBean strategyBean, INotificationUtils notificationsUtils);

}
