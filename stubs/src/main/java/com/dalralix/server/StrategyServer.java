/*
 * Stand-in for the Dalralix remote-strategy server, on the other end of the transport. The real
 * one runs a user's compiled strategy on a machine of its own; this one loads the pack a run
 * request carries, sets its @Configurable fields from the request's parameters and runs it in the
 * client it is given, under a process id of its own. It answers run, stop and parameter requests,
 * and after a run or a stop sends a state notice. A stop or parameter request naming a process it
 * does not run is answered with an error.
 */
package com.dalralix.server;

import com.dalralix.api.Configurable;
import com.dalralix.api.IStrategy;
import com.dalralix.api.system.IClient;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds3.transport.msg.jss.StrategyLiveParametersErrorResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyLiveParametersRequestMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyLiveParametersResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyParameter;
import com.dalralix.dds3.transport.msg.jss.StrategyProcessDescriptor;
import com.dalralix.dds3.transport.msg.jss.StrategyRunErrorResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyRunRequestMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyRunResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyState;
import com.dalralix.dds3.transport.msg.jss.StrategyStateMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyStopRequestMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyStopResponseMessage;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.jss.nofication.JssErrorCodes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StrategyServer implements TransportClient.Server {

    private record Process(long clientProcessId, IStrategy strategy, StrategyProcessDescriptor descriptor) {
    }

    private final IClient client;
    private final TransportClient transport;
    private final Map<String, Process> processes = new ConcurrentHashMap<>();

    public StrategyServer(IClient client, TransportClient transport) {
        this.client = client;
        this.transport = transport;
        transport.addServer(this);
    }

    @Override
    public ProtocolMessage onMessage(TransportClient client, ProtocolMessage message) {
        if (message instanceof StrategyRunRequestMessage run) {
            return run(run);
        } else if (message instanceof StrategyStopRequestMessage stop) {
            return stop(stop);
        } else if (message instanceof StrategyLiveParametersRequestMessage parameters) {
            return parameters(parameters);
        }
        return null;
    }

    private ProtocolMessage run(StrategyRunRequestMessage request) {
        try {
            IStrategy strategy = (IStrategy) JFXPack.loadFromPack(request.getStrategyBinary()).getTarget();
            for (StrategyParameter parameter : request.getParameters()) {
                strategy.getClass().getField(parameter.getId()).set(strategy, parameter.getValue());
            }
            long clientProcessId = client.startStrategy(strategy);
            if (clientProcessId == 0) {
                throw new IllegalStateException(request.getStrategyName() + " failed to start");
            }
            StrategyProcessDescriptor descriptor = new StrategyProcessDescriptor("jss-" + clientProcessId,
                    request.getStrategyName(), parameters(strategy), System.currentTimeMillis());
            processes.put(descriptor.getPid(), new Process(clientProcessId, strategy, descriptor));
            transport.push(new StrategyStateMessage(request.getRequestId(), descriptor, StrategyState.RUNNING, null));
            return new StrategyRunResponseMessage(request.getRequestId(), descriptor);
        } catch (Exception e) {
            return new StrategyRunErrorResponseMessage(request.getRequestId(),
                    JssErrorCodes.JFOREX_STRATEGY_PROCESS_STARTING_ERROR, e.toString());
        }
    }

    private ProtocolMessage stop(StrategyStopRequestMessage request) {
        Process process = request.getPid() == null ? null : processes.remove(request.getPid());
        if (process == null) {
            return new StrategyStopResponseMessage(request.getRequestId(), true, "Unknown strategy process " + request.getPid());
        }
        client.stopStrategy(process.clientProcessId());
        transport.push(new StrategyStateMessage(request.getRequestId(), process.descriptor(), StrategyState.STOPPED, null));
        return new StrategyStopResponseMessage(request.getRequestId(), false, null);
    }

    private ProtocolMessage parameters(StrategyLiveParametersRequestMessage request) {
        Process process = request.getPid() == null ? null : processes.get(request.getPid());
        if (process == null) {
            return new StrategyLiveParametersErrorResponseMessage(request.getRequestId(), "Unknown strategy process " + request.getPid());
        }
        return new StrategyLiveParametersResponseMessage(request.getRequestId(), request.getPid(), parameters(process.strategy()));
    }

    private static List<StrategyParameter> parameters(IStrategy strategy) {
        List<StrategyParameter> parameters = new ArrayList<>();
        for (Field field : strategy.getClass().getFields()) {
            if (field.isAnnotationPresent(Configurable.class)) {
                try {
                    parameters.add(new StrategyParameter(field.getName(), field.get(strategy)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return parameters;
    }
}
