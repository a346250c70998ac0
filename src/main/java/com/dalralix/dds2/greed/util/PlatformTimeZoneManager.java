/*
 * Holds one time zone for the whole application, starting at UTC, and keeps registered listeners
 * and Swing date widgets in line with it. Listeners sit as weak references in a shared list
 * guarded by the class lock. changeTimeZone queues the switch on the Swing event thread, which
 * stores the zone, makes it the JVM default and then notifies listeners. The helper methods read
 * the zone when called, so they see only changes already applied.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.DateFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformTimeZoneManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformTimeZoneManager.class);

    /**
     * Registration does not keep a listener alive: once only this list refers to it, it can be
     * collected and is dropped at the next notification.
     */
    private static final List<WeakReference<ITimeZoneListener>> CACHE = new ArrayList<>();

    private static JFTimeZone currentTimeZone = getDefault();

    public static synchronized void add(ITimeZoneListener timeZoneListener) {
        CACHE.add(new WeakReference<>(timeZoneListener));
        // The new listener gets the current zone at once, so it is in step before any change
        // happens.
        timeZoneListener.updateTimeZone(getTimeZone());
    }

    public static synchronized void remove(ITimeZoneListener timeZoneListener) {
        final Iterator<WeakReference<ITimeZoneListener>> iterator = CACHE.iterator();
        while (iterator.hasNext()) {
            WeakReference<ITimeZoneListener> ref = iterator.next();
            // Matches by identity, not equals, and removes only the first entry, so a listener
            // added twice stays registered once.
            if (ref.get() == timeZoneListener) {
                iterator.remove();
                break;
            }
        }
    }

    public static JFTimeZone getTimeZone() {
        return currentTimeZone;
    }

    public static void changeTimeZone(final JFTimeZone timeZone) {
        // Returns before the change is made; until the queued task runs, getTimeZone still returns
        // the old zone.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                currentTimeZone = timeZone;
                // Setting the JVM default also moves code that formats with the default zone, not
                // just registered listeners.
                TimeZone.setDefault(getTimeZone().getTimeZone());
                fireTimeZoneChanged();
            }
        });
    }

    public static void clearCache() {
        CACHE.clear();
    }

    public static JFTimeZone getDefault() {
        return JFTimeZone.UTC;
    }

    public static JSpinner updateTimeZone(JSpinner spinner) {
        // The editor must be a JSpinner.DateEditor and the field formatter a DateFormatter, or the
        // casts throw ClassCastException.
        final JSpinner.DateEditor editor = JSpinner.DateEditor.class.cast(spinner.getEditor());
        final SimpleDateFormat format = editor.getFormat();
        format.setTimeZone(getTimeZone().getTimeZone());
        final JFormattedTextField textField = editor.getTextField();
        final DateFormatter dateFormatter = DateFormatter.class.cast(textField.getFormatter());
        // Reinstalling the formatter redisplays the field's current value in the new zone;
        // changing the format alone leaves the old text shown.
        dateFormatter.install(textField);
        return spinner;
    }

    public static JSpinner.DateEditor updateTimeZone(JSpinner.DateEditor dateEditor) {
        final JFormattedTextField textField = dateEditor.getTextField();
        final SimpleDateFormat format = dateEditor.getFormat();
        format.setTimeZone(getTimeZone().getTimeZone());
        final DateFormatter dateFormatter = DateFormatter.class.cast(textField.getFormatter());
        dateFormatter.install(textField);
        return dateEditor;
    }

    public static void updateTimeZone(DateFormat dateFormat) {
        synchronized (dateFormat) {
            dateFormat.setTimeZone(getTimeZone().getTimeZone());
        }
    }

    public static final String formatByPlatformTimeZone(DateFormat dateFormat, Object object) {
        final TimeZone oldTimeZone = dateFormat.getTimeZone();
        // The format's own zone is swapped only for this one call and put back afterwards.
        dateFormat.setTimeZone(getTimeZone().getTimeZone());
        final String formattedObject = dateFormat.format(object);
        dateFormat.setTimeZone(oldTimeZone);
        return formattedObject;
    }

    private static synchronized void fireTimeZoneChanged() {
        // Iterates over a copy so that removing cleared references from CACHE inside the loop
        // cannot break the iteration.
        Iterator<WeakReference<ITimeZoneListener>> it = new ArrayList<>(CACHE).iterator();
        while (it.hasNext()) {
            WeakReference<ITimeZoneListener> ref = it.next();
            try {
                ITimeZoneListener listener = ref.get();
                if (listener != null) {
                    listener.updateTimeZone(getTimeZone());
                } else {
                    CACHE.remove(ref);
                }
            } catch (Throwable exc) {
                // A failing listener is logged and the loop goes on, so it does not stop the rest
                // from being updated.
                LOGGER.error("Unable update Time Zone: ", exc);
            }
        }
    }

}
