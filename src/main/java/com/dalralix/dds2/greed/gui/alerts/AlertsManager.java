/*
 * Keeps the process-wide list of alerts together with the listeners that are told about changes to
 * it. getInstance creates the manager lazily under the class lock, and dispose drops it, so the
 * next getInstance starts with no alerts and no listeners. Both lists are copy-on-write, so each
 * notification loop walks a snapshot, and a listener may register, unregister or change alerts
 * from inside a callback without disturbing the loop. The add and delete methods change the list
 * first and then notify every listener in registration order, once per alert.
 */
package com.dalralix.dds2.greed.gui.alerts;

import com.dalralix.api.Instrument;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlertsManager {

    private static AlertsManager instance = null;

    /**
     * Duplicates are allowed; Alert does not override equals, so removal matches the same object.
     */
    private final List<Alert> alerts = new CopyOnWriteArrayList<Alert>();

    private final List<AlertsListener> listeners = new CopyOnWriteArrayList<AlertsListener>();

    private AlertsManager() {
    }

    /**
     * Returns AlertsManager instance.
     *
     * @return AlertsManager instance.
     */
    public static synchronized AlertsManager getInstance() {
        if (instance == null) {
            instance = new AlertsManager();
        }

        return instance;
    }

    /**
     * Only clears the static reference; a manager a caller already holds keeps its alerts and
     * listeners.
     */
    public static synchronized void dispose() {
        instance = null;
    }

    public void registerAlertsListener(AlertsListener listener) {
        listeners.add(listener);
    }

    public void unregisterAlertsListener(AlertsListener listener) {
        listeners.remove(listener);
    }

    public boolean hasAlerts() {
        return !alerts.isEmpty();
    }

    /**
     * Read-only view backed by the live list, so later adds and removes show through it.
     */
    public List<Alert> getAlerts() {
        return Collections.unmodifiableList(alerts);
    }

    public void addAlert(Alert alert) {
        alerts.add(alert);
        for (AlertsListener listener : listeners) {
            listener.alertAdded(alert);
        }
    }

    public void addAlerts(List<Alert> alerts) {
        this.alerts.addAll(alerts);
        for (Alert alert : alerts) {
            for (AlertsListener listener : listeners) {
                listener.alertAdded(alert);
            }
        }
    }

    /**
     * Only notifies listeners; the list itself is left unchanged.
     */
    public void editAlert(Alert alert) {
        for (AlertsListener listener : listeners) {
            listener.alertEdited(alert);
        }
    }

    /**
     * The alert is set INACTIVE before removal so listeners see that status; remove drops only the
     * first occurrence.
     */
    public void deleteAlert(Alert alert) {
        alert.setStatus(AlertStatus.INACTIVE);
        alerts.remove(alert);
        for (AlertsListener listener : listeners) {
            listener.alertDeleted(alert);
        }
    }

    public void deleteAlerts(List<Alert> alerts) {
        for (Alert alert : alerts) {
            alert.setStatus(AlertStatus.INACTIVE);
        }
        // removeAll drops every occurrence of each given alert, while the listener calls follow
        // the argument list, so an alert listed twice is reported twice.
        this.alerts.removeAll(alerts);
        for (Alert alert : alerts) {
            for (AlertsListener listener : listeners) {
                listener.alertDeleted(alert);
            }
        }
    }

    /**
     * Finds all instruments, that are used by alerts.
     * <br/><br/>
     * Note, that alerts whose instrument cannot be resolved
     * (e.g. their chart is no longer available) are ignored.
     *
     * @return the set of all instruments, that are used by alerts.
     */
    public Set<Instrument> getAllInstrumentsUsedByAlerts() {
        Set<Instrument> usedByAlerts = new HashSet<Instrument>();
        for (Alert alert : alerts) {
            Instrument instrument = alert.getInstrument();
            if(instrument != null) {
                usedByAlerts.add(instrument);
            }
        }
        return usedByAlerts;
    }
}
