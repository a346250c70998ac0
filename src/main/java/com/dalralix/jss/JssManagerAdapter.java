/*
 * Implements IJssManager without any behaviour. Each boolean method returns false, each other
 * non-void method returns null, each void method returns at once, and none throws the declared
 * JssException or IOException. No state is kept, so the listeners and transport client passed in
 * have no effect on later calls. A subclass can override only the operations it needs and inherit
 * these defaults for the rest.
 */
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

public class JssManagerAdapter implements IJssManager{

    /**
     * The listener is not stored and false is returned, so it never receives any event.
     */
    @Override
    public boolean addJssListener(final JssEventsListener listener) {
        return false;
    }

    @Override
    public boolean removeJssListener(final JssEventsListener listener) {
        return false;
    }

    /**
     * Returns null rather than an empty list, so a caller that iterates the result must check for
     * null first.
     */
    @Override
    public List<JssEventsListener> getJssListeners() {
        return null;
    }

    /**
     * The client is discarded, so isTransportOnline still answers false after this call.
     */
    @Override
    public void setTransportClient(final TransportClient transportClient) {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean isTransportOnline() {
        return false;
    }

    /**
     * Like every request method below, returns null in place of a String result, whatever bean or
     * flag is passed.
     */
    @Override
    public String launchStrategyAsynch(final StrategyNewBean strategy, final boolean stopOnError)
            throws JssException, IOException {
        return null;
    }

    @Override
    public String launchStrategyWithBeanUpdateAsynch(final StrategyNewBean strategy, final boolean stopOnError)
            throws JssException, IOException {
        return null;
    }

    @Override
    public String stopStrategyAsynch(final StrategyNewBean strategy)
            throws JssException {
        return null;
    }

    @Override
    public String requestUserPropertiesAsynch() throws JssException {
        return null;
    }

    @Override
    public String changeStrategyParametersAsynch(final StrategyNewBean strategy)
            throws JssException {
        return null;
    }
    
    @Override
    public String changeStrategyParametersAsynch(
            String strategyPID, Collection<StrategyParameter> strategyParameters)
            throws JssException {
        return null;
    }
    
    @Override
    public String requestStrategyParametersAsynch(final StrategyNewBean strategy)
            throws JssException {
        return null;
    }

    @Override
    public void broadcastMessageAsynch(final String uid, final String topic,
            final String message) throws JssException {

    }

    @Override
    public String requestStrategiesListAsynch() throws JssException {
        return null;
    }

    /**
     * The three conversions return null even for an empty collection, never an empty list.
     */
    @Override
    public List<StrategyRunParameter> convert(
            final Collection<StrategyParameter> parameters) {
        return null;
    }

    @Override
    public List<ParameterLocal> convertToLocal(
            final Collection<StrategyParameter> remoteParams) {
        return null;
    }

    @Override
    public List<StrategyParameter> convertFromLocal(
            final Collection<ParameterLocal> localParams) {
        return null;
    }

    @Override
    public boolean isRemotelySupported(final StrategyNewBean strategy, final INotificationUtils notificationUtils) {
        return false;
    }

    /**
     * Returns null like requestStrategiesListAsynch, but declares no JssException.
     */
    @Override
    public String safeRequestStrategiesListAsynch() {
        return null;
    }
}
