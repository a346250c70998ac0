/*
 * Keeps one events manager that holds the listeners and is itself registered on the current
 * transport client, so replies reach the listeners through whichever client is set. Launch, stop
 * and parameter requests each build a message with a fresh random UUID, pass it through send, and
 * return the message's request id at once without waiting for a reply. The transport client is the
 * shared state: the setter, shutdown, the online check and send all lock this object. Send refuses
 * to run until a client that reports itself online has been set.
 */
package com.dalralix.jss;

import com.dalralix.dds2.greed.agent.strategy.StrategyRunParameter;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;
import com.dalralix.dds3.transport.msg.jss.AbstractJssMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyLiveParametersRequestMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyParameter;
import com.dalralix.dds3.transport.msg.jss.StrategyRunRequestMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyStopRequestMessage;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.jss.nofication.JssEventsListener;
import com.dalralix.jss.nofication.JssEventsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The front end of the remote-strategy server: launches a strategy bean's compiled pack there,
 * stops its process and asks its parameters, each by a request through the transport. The
 * server's answers and notices reach the listeners through the JssEventsManager.
 */
public class JssManager extends JssManagerAdapter {

    /**
     * Created once and never replaced, so listeners added before or between transport swaps are
     * kept.
     */
    private final JssEventsManager eventsManager = new JssEventsManager();
    private TransportClient transportClient;

    @Override
    public boolean addJssListener(final JssEventsListener listener) {
        return eventsManager.addJssListener(listener);
    }

    @Override
    public boolean removeJssListener(final JssEventsListener listener) {
        return eventsManager.removeJssListener(listener);
    }

    @Override
    public List<JssEventsListener> getJssListeners() {
        return eventsManager.getJssListeners();
    }

    @Override
    public synchronized void setTransportClient(final TransportClient transportClient) {
        // Detaching from the old client first keeps the events manager from being registered on
        // two clients and getting their events twice.
        shutdown();
        this.transportClient = transportClient;
        transportClient.addListener(eventsManager);
    }

    @Override
    public synchronized void shutdown() {
        if (transportClient != null) {
            transportClient.removeListener(eventsManager);
            transportClient = null;
        }
    }

    @Override
    public synchronized boolean isTransportOnline() {
        return transportClient != null && transportClient.isOnline();
    }

    /**
     * With parametersOverride the strategy runs with the bean's current field values, else with
     * those of its pack.
     */
    @Override
    public String launchStrategyAsynch(final StrategyNewBean strategyBean, final boolean parametersOverride) throws JssException {
        final byte[] binary = strategyBean.getBinaryAsBytes();
        // A null binary fails before anything is sent and before the bean's request id changes.
        if (binary == null) {
            throw new JssException("The strategy " + strategyBean.getName() + " is not compiled");
        }
        Collection<StrategyParameter> parameters = Collections.emptyList();
        // The override is also skipped when the bean's JFRunnable is null, so the empty list is
        // sent in that case too.
        if (parametersOverride && strategyBean.getJFRunnable() != null) {
            StrategyPreset current = strategyBean.createDefaultPreset();
            parameters = convertFromLocal(current.getParameters());
        }
        final String requestId = send(new StrategyRunRequestMessage(UUID.randomUUID().toString(), strategyBean.getName(), binary, parameters));
        // The bean keeps the id of its latest launch request; a failed send throws first and
        // leaves the old id in place.
        strategyBean.setRemoteRequestId(requestId);
        return requestId;
    }

    @Override
    public String stopStrategyAsynch(final StrategyNewBean strategyBean) throws JssException {
        // Stop and parameter requests name the running process by the bean's remote process id,
        // not by the launch request id.
        return send(new StrategyStopRequestMessage(UUID.randomUUID().toString(), strategyBean.getRemoteProcessId()));
    }

    @Override
    public String requestStrategyParametersAsynch(final StrategyNewBean strategyBean) throws JssException {
        return send(new StrategyLiveParametersRequestMessage(UUID.randomUUID().toString(), strategyBean.getRemoteProcessId()));
    }

    @Override
    public List<StrategyRunParameter> convert(final Collection<StrategyParameter> parameters) {
        final List<StrategyRunParameter> result = new ArrayList<StrategyRunParameter>();
        for (StrategyParameter parameter : parameters) {
            result.add(new StrategyRunParameter(parameter.getId(), parameter.getValue()));
        }
        return result;
    }

    @Override
    public List<ParameterLocal> convertToLocal(final Collection<StrategyParameter> remoteParams) {
        final List<ParameterLocal> result = new ArrayList<ParameterLocal>();
        for (StrategyParameter parameter : remoteParams) {
            Object value = parameter.getValue();
            // The type is the value's runtime class, or Object.class for a null value, since a
            // null has no class to ask.
            result.add(new ParameterLocal(parameter.getId(), value == null ? Object.class : value.getClass(), value));
        }
        return result;
    }

    @Override
    public List<StrategyParameter> convertFromLocal(final Collection<ParameterLocal> localParams) {
        final List<StrategyParameter> result = new ArrayList<StrategyParameter>();
        for (ParameterLocal parameter : localParams) {
            result.add(new StrategyParameter(parameter.getId(), parameter.getValue()));
        }
        return result;
    }

    /**
     * Locking here, with the online check inside, makes the check and the send use the same
     * client; a concurrent shutdown or swap has to wait. The lock is reentrant, so calling the
     * synchronized isTransportOnline from here is allowed.
     */
    private synchronized String send(final AbstractJssMessage message) throws JssException {
        if (!isTransportOnline()) {
            throw new JssException("The remote strategy server can not be reached: the transport is offline");
        }
        transportClient.sendMessageNaive(message);
        return message.getRequestId();
    }
}
