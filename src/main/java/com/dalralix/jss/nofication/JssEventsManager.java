/*
 * Receives messages from a transport client, picks out the JSS response and event types among
 * them, and passes each one to the registered JssEventsListener objects. feedbackMessageReceived
 * chooses a private handler by message type. The handler takes a snapshot of the listener list,
 * builds a fresh bean from the message fields for each listener and calls the matching callback.
 * The only shared state is the listener list, which other threads may change while messages are
 * dispatched. A listener sees the messages whose dispatch starts after it is added, and removing
 * it does not stop a dispatch already under way.
 */
package com.dalralix.jss.nofication;

import com.dalralix.dds3.transport.msg.jss.JssErrorResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategiesListResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyBroadcastMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyLiveParametersErrorResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyLiveParametersResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyRunErrorResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyRunResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyStateMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyStopResponseMessage;
import com.dalralix.dds3.transport.msg.jss.StrategyUpdateResponseMessage;
import com.dalralix.dds3.transport.msg.jss.UserPropertiesChangeMessage;
import com.dalralix.dds3.transport.msg.jss.UserPropertiesResponseMessage;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.jss.nofication.bean.RemoteStrategiesListBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyBroadcastBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersErrorBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunErrorBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStateChangeBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStopBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyUpdateBean;
import com.dalralix.jss.nofication.bean.RemoteUserPropertiesBean;
import com.dalralix.jss.nofication.bean.RemoteUserPropertiesChangeBean;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Class provides access to Jss server events
 *
 */
public class JssEventsManager implements ClientListener {

    /**
     * The Vector locks each add, remove and the copy in getJssListeners, and handlers iterate only
     * that copy, never this list. Duplicates are allowed, so a listener added twice gets every
     * event twice.
     */
    private List<JssEventsListener> listeners = new Vector<JssEventsListener>();//must be thread safe

    /**
     * Authorization triggers nothing; listeners are told only about messages.
     */
    @Override
    public void authorized(ITransportClient client) {
    }

    /**
     * The checks run in this order and only the first matching branch handles a message, so a
     * message that is an instance of two listed types goes only to the earlier one. A message of
     * none of these types is ignored without error. The client argument is not used, so messages
     * from every client this manager is registered on reach the same listeners.
     */
    @Override
    public void feedbackMessageReceived(final ITransportClient client, final ProtocolMessage msg) {
        if((Object)msg instanceof StrategyRunErrorResponseMessage){
            onStrategyRunErrorResponseMessage((StrategyRunErrorResponseMessage)(Object)msg);
        }else if((Object)msg instanceof StrategyLiveParametersErrorResponseMessage){
            onStrategyLiveParametersErrorResponseMessage((StrategyLiveParametersErrorResponseMessage)(Object)msg);
        }else if((Object)msg instanceof StrategyRunResponseMessage){
            onStrategyRunResponseMessage((StrategyRunResponseMessage)(Object)msg);
        }else if((Object)msg instanceof StrategyStopResponseMessage){
            onStrategyStopResponseMessage((StrategyStopResponseMessage)(Object)msg);
        }else if((Object)msg instanceof StrategyUpdateResponseMessage){
            onStrategyUpdateResponseMessage((StrategyUpdateResponseMessage)(Object)msg);
        }else if((Object)msg instanceof StrategyStateMessage){
            onStrategyStateMessage((StrategyStateMessage)(Object)msg);
        }else if(msg instanceof StrategyBroadcastMessage){
            onStrategyBroadcastMessage((StrategyBroadcastMessage)msg);
        }else if((Object)msg instanceof StrategiesListResponseMessage){
            onStrategiesListResponseMessage((StrategiesListResponseMessage)(Object)msg);
        }else if((Object)msg instanceof StrategyLiveParametersResponseMessage){
            onStrategyLiveParametersResponseMessage((StrategyLiveParametersResponseMessage)(Object)msg);
        }else if((Object)msg instanceof UserPropertiesResponseMessage){
            onUserPropertiesResponseMessage((UserPropertiesResponseMessage)(Object)msg);
        }else if((Object)msg instanceof UserPropertiesChangeMessage){
            onUserPropertiesChangeMessage((UserPropertiesChangeMessage)(Object)msg);
        }else if((Object)msg instanceof JssErrorResponseMessage){
            onJssErrorResponseMessage((JssErrorResponseMessage)(Object)msg);
        }
    }
    /**
     * Disconnection is not forwarded: listeners get no callback and stay registered.
     */
    @Override
    public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
    }

    /**
     * Every handler below follows this pattern: take a snapshot of the listeners, then build one
     * new bean per listener, so listeners never share a bean instance. If a callback throws, the
     * loop stops, the listeners after it miss this message, and the exception reaches the caller
     * of feedbackMessageReceived.
     */
    private void onUserPropertiesChangeMessage(final UserPropertiesChangeMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteUserPropertiesChangeBean response = new RemoteUserPropertiesChangeBean(
                    msg.getRequestId(),
                    msg.getUserProperties()
            );
            l.onUserPropertiesChange(response);
        }
    }

    /**
     * The error flag and message are passed on as received, so a failed request still reaches
     * onUserProperties rather than an error callback.
     */
    private void onUserPropertiesResponseMessage(final UserPropertiesResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteUserPropertiesBean response = new RemoteUserPropertiesBean(
                    msg.getRequestId(),
                    msg.isError(), 
                    msg.getErrorMessage(),
                    msg.getUserProperties()
            );
            l.onUserProperties(response);
        }
    }

    private void onStrategyLiveParametersResponseMessage(final StrategyLiveParametersResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyLiveParametersBean response = new RemoteStrategyLiveParametersBean(
                    msg.getRequestId(),
                    msg.getPid(),
                    msg.getParameters()
            );
            l.onStrategyLiveParameters(response);
        }
    }

    /**
     * The timestamp is read as milliseconds since the epoch by new Date(long); for example, 1500
     * becomes 1.5 seconds after the epoch.
     */
    private void onStrategiesListResponseMessage(final StrategiesListResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategiesListBean response = new RemoteStrategiesListBean(
                    msg.getRequestId(),
                    msg.getStrategies(),
                    msg.isError(),
                    msg.getErrorMessage(),
                    new Date(msg.getTimestamp())
            );
            l.onStrategiesList(response);
        }
    }

    private void onStrategyBroadcastMessage(final StrategyBroadcastMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyBroadcastBean response = new RemoteStrategyBroadcastBean(
                    msg.getRequestId(),
                    msg.getTopic(),
                    msg.getMessage()
            );
            l.onStrategyBroadcast(response);
        }
    }

    /**
     * Unlike the response handlers, this copies no timestamp or error flag; the descriptor, state
     * and comments are passed on unchanged.
     */
    private void onStrategyStateMessage(final StrategyStateMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyStateChangeBean response = new RemoteStrategyStateChangeBean(
                    msg.getRequestId(),
                    msg.getStrategyProcessDescriptor(),
                    msg.getStrategyState(),
                    msg.getComments()
            );
            l.onStrategyStateChange(response);
        }
    }

    /**
     * Update and stop responses carry success and failure in the same bean, so listeners must read
     * the error flag to tell them apart.
     */
    private void onStrategyUpdateResponseMessage(final StrategyUpdateResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyUpdateBean response = new RemoteStrategyUpdateBean(
                    msg.getRequestId(),
                    msg.isError(),
                    msg.getErrorMessage(),
                    new Date(msg.getTimestamp())
            );
            l.onStrategyUpdate(response);
        }
    }

    private void onStrategyStopResponseMessage(final StrategyStopResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyStopBean response = new RemoteStrategyStopBean(
                    msg.getRequestId(),
                    msg.isError(),
                    msg.getErrorMessage(),
                    new Date(msg.getTimestamp())
            );
            l.onStrategyStop(response);
        }
    }

    /**
     * The success bean holds only the request id and the process descriptor; run failures arrive
     * through onStrategyRunErrorResponseMessage instead.
     */
    private void onStrategyRunResponseMessage(final StrategyRunResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyRunBean response = new RemoteStrategyRunBean(
                    msg.getRequestId(),
                    msg.getStrategyProcessDescriptor()
            );
            l.onStrategyRun(response);
        }
    }

    /**
     * Live-parameter errors carry only a reason and no error code, unlike run errors.
     */
    private void onStrategyLiveParametersErrorResponseMessage(final StrategyLiveParametersErrorResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyLiveParametersErrorBean response = new RemoteStrategyLiveParametersErrorBean(
                    msg.getRequestId(),
                    msg.getReason(),
                    new Date(msg.getTimestamp())
            );
            l.onStrategyLiveParametersError(response);
        }
    }

    private void onStrategyRunErrorResponseMessage(final StrategyRunErrorResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyRunErrorBean response = new RemoteStrategyRunErrorBean(
                    msg.getRequestId(),
                    msg.getErrorCode(),
                    msg.getReason(),
                    new Date(msg.getTimestamp())
            );
            l.onStrategyRunError(response);
        }
    }

    /**
     * Generic JSS errors reuse the run-error callback. The code is fixed at 0, and the reason is
     * the localized text whose key is the enum constant's name, so a constant named X is shown as
     * LocalizationManager.getText("X"). The 0 code is what marks these apart from real run errors.
     */
    private void onJssErrorResponseMessage(final JssErrorResponseMessage msg){
        List<JssEventsListener> listeners = getJssListeners();
        for(JssEventsListener l : listeners){
            RemoteStrategyRunErrorBean response = new RemoteStrategyRunErrorBean(
                    msg.getRequestId(),
                    0,
                    LocalizationManager.getText(msg.getErrorCode().name()),
                    new Date(msg.getTimestamp())
            );
            l.onStrategyRunError(response);
        }
    }

    /**
     * Returns the Vector's add result, which is true even when the listener is already present.
     */
    public boolean addJssListener(final JssEventsListener listener) {
        return listeners.add(listener);
    }

    /**
     * Removes only the first occurrence and returns false if the listener was not registered. A
     * handler already running still calls the listener from its snapshot.
     */
    public boolean removeJssListener(final JssEventsListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Copying into a new ArrayList lets callers and handlers iterate without holding the Vector's
     * lock, and without a ConcurrentModificationException if listeners change meanwhile. Changes
     * to the returned list do not affect registration.
     */
    public List<JssEventsListener> getJssListeners() {
        List<JssEventsListener> result = new ArrayList<JssEventsListener>(listeners);
        return result;
    }
    
}
