/*
 * Declares the callbacks through which JssEventsManager hands JSS server events to client code,
 * one per message kind, each taking a bean built from that message. Each callback runs on the
 * thread that called JssEventsManager.feedbackMessageReceived, once for each registration of the
 * listener. An exception thrown from a callback stops that event from reaching the listeners after
 * it.
 */
package com.dalralix.jss.nofication;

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

/**
 * Interface provides access to Jss server events when strategy 
 * launching from CG to server 
 *
 */
public interface JssEventsListener {

    /**
     * Also called for generic JSS errors, which arrive with error code 0 and a localized text as
     * the reason.
     */
    void onStrategyRunError(RemoteStrategyRunErrorBean response);

    void onStrategyLiveParametersError(RemoteStrategyLiveParametersErrorBean response);

    void onStrategyRun(RemoteStrategyRunBean response);

    void onStrategyStop(RemoteStrategyStopBean response);

    void onStrategyUpdate(RemoteStrategyUpdateBean response);

    void onStrategyStateChange(RemoteStrategyStateChangeBean response);

    void onStrategyBroadcast(RemoteStrategyBroadcastBean response);

    void onStrategiesList(RemoteStrategiesListBean response);

    void onStrategyLiveParameters(RemoteStrategyLiveParametersBean response);

    void onUserProperties(RemoteUserPropertiesBean response);

    void onUserPropertiesChange(RemoteUserPropertiesChangeBean response);
}
