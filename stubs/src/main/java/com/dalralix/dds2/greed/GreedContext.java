/*
 * Stand-in for the platform's application context: the desktop window's parts, kept by name
 * ("layoutManager" is the main window's layout manager, "marketView", "settingsStorage",
 * "clientGui", "transport" and "instrumentManager" the others the plug-ins read), its event
 * services, and its events: an order entry sends its order group through the transport to the
 * order server, a message is logged.
 */
package com.dalralix.dds2.greed;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;
import com.dalralix.dds2.greed.service.handler.instrument.selection.InstrumentSelectionEvent;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds4.transport.client.ITransportClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GreedContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(GreedContext.class);
    private static final Map<String, Object> PARTS = new ConcurrentHashMap<>();
    private static final Services SERVICES = new Services();

    /**
     * The desktop's event services, each keeping its listeners.
     */
    private static final class Services implements IInstrumentEventManager, IInstrumentTradabilityStateManager,
            ILotAmountUnitsController, IMarketStateController, ITickButtonColorController {
        private final List<IInstrumentSelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
        private final List<AbstractMarketDecorator> decorators = new CopyOnWriteArrayList<>();

        @Override
        public void subscribe(IInstrumentSelectionListener listener) {
            selectionListeners.add(listener);
        }

        @Override
        public void unsubscribe(IInstrumentSelectionListener listener) {
            selectionListeners.remove(listener);
        }

        @Override
        public void fireInstrumentSelected(long groupId, Instrument instrument) {
            selectionListeners.forEach(l -> l.instrumentSelected(new InstrumentSelectionEvent(groupId, instrument)));
        }

        @Override
        public void subscribe(AbstractMarketDecorator listener) {
            addListener(listener);
        }

        @Override
        public void unsubscribe(AbstractMarketDecorator listener) {
            removeListener(listener);
        }

        @Override
        public void addListener(AbstractMarketDecorator listener) {
            if (!decorators.contains(listener)) {
                decorators.add(listener);
            }
        }

        @Override
        public void removeListener(AbstractMarketDecorator listener) {
            decorators.remove(listener);
        }

        @Override
        public void fireColorChanged(long groupId, TickButtonColorMode mode) {
            decorators.forEach(d -> d.onTickButtonColorChanged(new TickButtonColorEvent(groupId, mode)));
        }
    }

    private GreedContext() {
    }

    public static Object get(String name) {
        return PARTS.get(name);
    }

    public static void put(String name, Object part) {
        PARTS.put(name, part);
    }

    public static IInstrumentEventManager getInstrumentEventManager() {
        return SERVICES;
    }

    public static IInstrumentTradabilityStateManager getInstrumentTradabilityStateManager() {
        return SERVICES;
    }

    public static ILotAmountUnitsController getLotAmountUnitsController() {
        return SERVICES;
    }

    public static IMarketStateController getMarketStateController() {
        return SERVICES;
    }

    public static ITickButtonColorController getTickButtonColorController() {
        return SERVICES;
    }

    public static void publishEvent(Object event) {
        if (event instanceof OrderEntryAction) {
            ((ITransportClient) get("transport")).sendMessageNaive(((OrderEntryAction) event).getOrderGroup());
        } else if (event instanceof PostMessageAction) {
            PostMessageAction post = (PostMessageAction) event;
            LOGGER.warn(post.getNotification().getPriority() + ": " + post.getNotification().getMessage());
        }
    }
}
