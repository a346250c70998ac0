/*
 * Implements every JssEventsListener callback with an empty body, so a subclass overrides only the
 * events it needs and the rest are dropped. When registered with JssEventsManager, an instance
 * receives each dispatched bean, but this class keeps none of them and neither changes nor
 * rethrows anything.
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

public class JssEventsAdapter implements JssEventsListener{

    /**
     * Besides run errors, this also receives the errors JssEventsManager builds from generic JSS
     * error messages, with code 0 and a localized reason, so overriding it alone covers both.
     */
    @Override
    public void onStrategyRunError(RemoteStrategyRunErrorBean response) {
    }

    @Override
    public void onStrategyLiveParametersError(RemoteStrategyLiveParametersErrorBean response) {
    }

    @Override
    public void onStrategyRun(RemoteStrategyRunBean response) {
    }

    @Override
    public void onStrategyStop(RemoteStrategyStopBean response) {
    }

    @Override
    public void onStrategyUpdate(RemoteStrategyUpdateBean response) {
    }

    @Override
    public void onStrategyStateChange(RemoteStrategyStateChangeBean response) {
    }

    @Override
    public void onStrategyBroadcast(RemoteStrategyBroadcastBean response) {
    }

    @Override
    public void onStrategiesList(RemoteStrategiesListBean response) {
    }

    @Override
    public void onStrategyLiveParameters(RemoteStrategyLiveParametersBean response) {
    }

    @Override
    public void onUserProperties(RemoteUserPropertiesBean response) {
    }

    @Override
    public void onUserPropertiesChange(RemoteUserPropertiesChangeBean response) {
    }
}
