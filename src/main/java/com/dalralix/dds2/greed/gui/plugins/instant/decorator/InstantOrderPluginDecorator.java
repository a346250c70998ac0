/*
 * Connects an instant-order widget's controls to shared platform services and turns tick-button
 * clicks into market order groups. decorate installs the UI hooks through the mediator, registers
 * this object with several GreedContext services, and then shows the plugin's stored instrument
 * and color mode. dispose undoes those registrations and drops the mediator, so no callback may
 * reach this object afterwards. Instrument, tradability, lot-unit, market-state, subscription and
 * color events arrive as listener callbacks and are filtered by the mediator's group id or by the
 * current instrument. quickieOrder prices an order at the best opposing offer, builds a group with
 * default stop-loss and take-profit, and passes it through a max-amount check to submitOrder,
 * which either shows a dialog or publishes it at once.
 */
package com.dalralix.dds2.greed.gui.plugins.instant.decorator;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMouseListener;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.decorator.AbstractMarketDecorator;
import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenu;
import com.dalralix.dds2.greed.gui.docking.popup.RefreshAction;
import com.dalralix.dds2.greed.gui.plugins.instant.mediator.InstantOrderPluginMediator;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.gui.util.GuiUtils;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;
import com.dalralix.dds2.greed.service.handler.instrument.IInstrumentEventManager;
import com.dalralix.dds2.greed.service.handler.instrument.selection.IInstrumentSelectionListener;
import com.dalralix.dds2.greed.service.handler.instrument.selection.InstrumentSelectionEvent;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.IInstrumentTradabilityStateManager;
import com.dalralix.dds2.greed.service.handler.instrument.tradability.InstrumentTradabilityStateEvent;
import com.dalralix.dds2.greed.service.handler.market.IMarketStateController;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.service.handler.tickbutton.TickButtonColorEvent;
import com.dalralix.dds2.greed.util.OrderUtils;
import com.dalralix.dds2.greed.util.PlatformInitUtils;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OfferSide;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.TradabilityState;
import com.dalralix.dds4.transport.msg.system.CurrencyOffer;
import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mediator field comes from AbstractMarketDecorator and is read back as
 * InstantOrderPluginMediator through getMediator.
 */
public class InstantOrderPluginDecorator extends AbstractMarketDecorator implements InstrumentListener, IInstrumentSelectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstantOrderPluginDecorator.class);

    /**
     * The mediator must be stored first because every later step reads it. subscribe runs before
     * showDefault so that this object is already registered as a color listener when showDefault
     * fires the plugin's stored color mode.
     */
    public void decorate(InstantOrderPluginMediator mediator) {
        this.mediator = mediator;
        decorateCurrencyPairComboBox();
        decoratePlaceBidOfferButtons();
        decorateTickButtons();
        decorateMarketDepth();
        subscribe();
        decorateTickButtonsTimer();
        showDefault();
    }

    /**
     * Gives the depth panel a popup menu with one auto-width check box. The check box and the
     * plugin's auto-width setting are kept in sync in both directions.
     */
    private void decorateMarketDepth() {
        DockablePopupMenu popupMenu = new DockablePopupMenu();

        final CommonCheckBoxMenuItem adjustWidthMenuItem = new CommonCheckBoxMenuItem("menu.item.auto.width");
        adjustWidthMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A checked box means automatic width, so the panel's user-adjusted flag is set to
                // the inverse.
                getMediator().getMarketDepthPanel().setWidthAdjustedByUser(!adjustWidthMenuItem.isSelected());
            }
        });
        popupMenu.add(adjustWidthMenuItem);
        // Reloads the check box from the plugin's stored flag whenever the menu runs its refresh
        // actions, so it shows the saved setting.
        popupMenu.addRefreshAction(new RefreshAction() {
            public void refresh() {
                adjustWidthMenuItem.setSelected(getMediator().getPlugin().isAutoColumnWidth());
            }
        });

        MouseAdapter marketDepthMouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            // Called on both press and release because AWT reports the popup trigger on press on
            // some platforms and on release on others.
            private void maybeShowPopup(MouseEvent e) {
                if (!e.isPopupTrigger()) {
                    return;
                }
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        };
        // The listener goes on every component of the panel, so a right-click anywhere on the
        // depth view opens the menu.
        getMediator().getMarketDepthPanel().addMouseListenerToAll(marketDepthMouseAdapter);

        // A width change made in the header, such as a column drag, comes back through this
        // property. The plugin stores auto width as its negation, so a new value of true saves
        // auto width as false.
        getMediator().getMarketDepthPanel().addPropertyChangeListenerToHeader("widthAdjustedByUser", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                getMediator().getPlugin().setAutoColumnWidth(!(Boolean) evt.getNewValue());
            }
        });
    }

    protected Instrument getInstrument() {
        return getMediator().getPlugin().getInstrument();
    }

    /**
     * Tradability messages and market states carry instruments as strings, so comparisons against
     * them use this form.
     */
    protected String getInstrumentAsString() {
        return getMediator().getPlugin().getInstrument().toString();
    }

    /**
     * The selection is broadcast tagged with this widget's group id, which is the id that
     * instrumentSelected later checks against.
     */
    protected void fireInstrumentSelected(Instrument selectedInstrument) {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.fireInstrumentSelected(getMediator().getGroupId(), selectedInstrument);
    }

    @Override
    protected InstantOrderPluginMediator getMediator() {
        return (InstantOrderPluginMediator) mediator;
    }

    /**
     * instrumentSelected returns early when the plugin and the combo box already hold the
     * instrument. refresh is therefore called on its own, so lot amount and market state are
     * loaded either way.
     */
    private void showDefault() {
        //show default instrument
        instrumentSelected(getMediator().getGroupId(), getInstrument());
        //refresh lot amount, market state
        refresh();
        //apply the plugin's stored tick button color mode
        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        // The plugin keeps the last color mode, and firing it through the controller restores it
        // on this widget's buttons.
        TickButtonColorMode colorMode = getMediator().getPlugin().getTickButtonColorMode();
        tickButtonColorController.fireColorChanged(mediator.getGroupId(), colorMode);
    }

    /**
     * Registers with six services. dispose removes each of the same six; a registration added here
     * without its removal there would let callbacks reach an object whose mediator is null.
     */
    protected void subscribe() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.subscribe(this);
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.subscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.addListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.addListener(this);

        InstrumentSubscriptionUtils.addInstrumentListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.addListener(this);
    }

    /**
     * Must be the last call on this object, because every callback goes through the mediator,
     * which becomes null at the end.
     */
    public void dispose() {
        IInstrumentEventManager instrumentEventManager = GreedContext.getInstrumentEventManager();
        instrumentEventManager.unsubscribe(this);
        IInstrumentTradabilityStateManager tradabilityStateManager = GreedContext.getInstrumentTradabilityStateManager();
        tradabilityStateManager.unsubscribe(this);

        ILotAmountUnitsController lotAmountUnitsController = GreedContext.getLotAmountUnitsController();
        lotAmountUnitsController.removeListener(this);

        IMarketStateController marketStateController = GreedContext.getMarketStateController();
        marketStateController.removeListener(this);

        InstrumentSubscriptionUtils.removeInstrumentListener(this);

        ITickButtonColorController tickButtonColorController = GreedContext.getTickButtonColorController();
        tickButtonColorController.removeListener(this);

        // Clears the amount holders so the tick buttons no longer point at this widget's amount
        // source.
        mediator.getTickerButtonsPanel().getBidButton().setAmountHolder(null);
        mediator.getTickerButtonsPanel().getAskButton().setAmountHolder(null);

        mediator.getMarketDepthPanel().dispose();

        mediator = null;
    }

    /**
     * A single listener keyed by the group id serves both the ask and bid buttons.
     */
    @Override
    protected void decorateTickButtons() {
        super.decorateTickButtons();

        MouseListener mouseListener = new TickButtonColorMouseListener(getMediator().getGroupId());
        getMediator().getTickerButtonsPanel().getAskButton().addMouseListener(mouseListener);
        getMediator().getTickerButtonsPanel().getBidButton().addMouseListener(mouseListener);
    }

    /**
     * Events arrive for every instrument, and only the one whose string matches the plugin's
     * instrument is acted on. The depth panel is shown only for TRADING_ALLOWED; any other state
     * hides it while submit and the tick buttons follow the state.
     */
    public void updateTradability(InstrumentTradabilityStateEvent event) {
        InstrumentStatusUpdateMessage message = event.getMessage();
        if (message.getInstrument().equals(getInstrumentAsString())) {
            setSubmitEnabled(message.getState());
            checkTickButtons();
            setMarketDepthVisible(message.getState() == TradabilityState.TRADING_ALLOWED);
        }
    }

    /**
     * Ignores events for other groups and null instruments. The tick buttons, amount spinner,
     * amount label and depth units change before the plugin and combo box take the new instrument,
     * and refresh runs last.
     */
    private void instrumentSelected(Long orderWidgetPanelID, Instrument instrument) {
        if (getMediator().getGroupId() != orderWidgetPanelID) {
            return;
        }
        if (instrument == null) {
            return;
        }
        // Both the plugin and the combo box must already hold the instrument for the update to be
        // skipped. If only one of them does, the full update runs, so showDefault still pushes the
        // stored instrument into the controls whenever the combo box shows something else.
        if (instrument.equals(getMediator().getPlugin().getInstrument())
            && instrument.equals(mediator.getCurrencyPairComboBox().getSelectedInstrument())) {
            return;
        }
        mediator.getTickerButtonsPanel().setInstrument(instrument);
        mediator.getAmountSpinnerComboBox().changeSelectedInstrument(instrument);
        mediator.getAmountLabel().changeLot(instrument, LotAmountChanger.getAmountUnits(instrument));
        mediator.getMarketDepthPanel().changeLot(LotAmountChanger.getAmountUnits(instrument));
        getMediator().getPlugin().setInstrument(instrument);
        mediator.getCurrencyPairComboBox().setSelectedInstrument(instrument);
        refresh();
    }

    /**
     * Works out the type of the current instrument, then the amount units for that type and the
     * default amount in those units. The spinner receives the value and the depth panel receives
     * the units.
     */
    public void lotAmountUnitsChanged() {
        InstrumentsType type = InstrumentsType.getType(getInstrument());

        IAmountUnits amountUnits = LotAmountChanger.getAmountUnits(type);
        BigDecimal amountValue = LotAmountChanger.getAmountValue(type, amountUnits);

        getMediator().getAmountSpinnerComboBox().setValue(amountValue);
        mediator.getMarketDepthPanel().changeLot(amountUnits);
    }

    /**
     * Three cases are handled. A state for this instrument pushes the cached last tick and the
     * state; a null state clears the depth panel; a state with a null or different instrument is
     * ignored.
     */
    public void onMarketState(CurrencyMarketWrapper state) {
        if (state != null && state.getInstrument() != null) {
            if (state.getInstrument().equals(getInstrumentAsString())) {
                // The feed cache may have no tick yet, in which case only the depth panel is
                // updated.
                ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(getInstrument());
                if (tick != null) {
                    getMediator().getTickerButtonsPanel().onTick(getInstrument(), tick);
                }
                getMediator().getMarketDepthPanel().onMarketState(state);
            }
        } else if (state == null) {
            getMediator().getMarketDepthPanel().onMarketState(null);
        }
    }

    /**
     * Runs the update on the AWT event thread because it changes Swing components.
     */
    public void init(final Set<Instrument> subscribedInstruments) {
        new AWTThreadExecutor() {

            protected void invoke() {
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    /**
     * Ignores the per-change result map and lock flag, and rereads the full subscribed set from
     * the manager on the event thread.
     */
    public void subscriptionChanged(
        Map<Instrument, InstrumentSubscriptionResult> resultMap, final IInstrumentManager instrumentManager, boolean lock
    ) {
        new AWTThreadExecutor() {

            protected void invoke() {
                Set<Instrument> subscribedInstruments = instrumentManager.getSubscribedInstruments();
                updateSubscribedInstruments(subscribedInstruments);
            }
        }.execute();
    }

    /**
     * Must run on the event dispatch thread, which is checked before any work. An order is built
     * only when the amount editor is valid and a best price exists.
     */
    public void quickieOrder(Instrument instrument, OrderSide side) {
        if (instrument == null) {
            return;
        }
        String instrumentS = instrument.toString();
        GuiUtilsAndConstants.ensureEventDispatchThread();
        // An amount that cannot be read switches the buttons to their null-amount state, and no
        // order is built.
        if (!mediator.getAmountSpinnerComboBox().validateEditor()) {
            mediator.getTickerButtonsPanel().setGuiState(TickerButtonsPanel.TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL);
            return;
        }
        MarketView marketView = (MarketView) GreedContext.get("marketView");
        // A buy fills against the ask side and a sell against the bid side, so BUY looks up ASK
        // offers.
        OfferSide offerSide = (side == OrderSide.BUY) ? OfferSide.ASK : OfferSide.BID;
        CurrencyOffer bestOffer = marketView.getBestOffer(instrumentS, offerSide);

        // With no price there is no order. Instead a warning notification, with the side and
        // instrument as message arguments, is posted through the event bus.
        if (bestOffer == null || bestOffer.getPrice() == null) {
            String message = LocalizationManager.getTextWithArguments("order.no.liquidity", new Object[] {side.toString(), instrumentS});
            Notification notification = new Notification(null, message);
            notification.setPriority("WARNING");
            PostMessageAction post = new PostMessageAction(this, notification);
            GreedContext.publishEvent(post);
            return;
        }

        final BigDecimal bestPrice = bestOffer.getPrice();
        final OrderGroupMessage orderGroup = new OrderGroupMessage();
        orderGroup.setTimestamp(System.currentTimeMillis());
        orderGroup.setInstrument(instrumentS);

        final OrderMessageExt openingOrder = new OrderMessageExt();
        // Each order carries its group's id, which links the opening order to the group created
        // just above.
        openingOrder.setOrderGroupId(orderGroup.getOrderGroupId());
        openingOrder.setInstrument(instrumentS);
        openingOrder.setDirection(OrderDirection.OPEN);
        openingOrder.setSide(side);
        openingOrder.setPriceClient(bestPrice);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("priceClient:" + openingOrder.getPriceClient());
        }

        final BigDecimal amount;
        try {
            // The spinner gives the amount in millions; for example, 0.5 becomes 500000 units. Any
            // failure reading it is logged and the order is dropped.
            amount = mediator.getAmountSpinnerComboBox().getAmountValueInMillions(instrument).multiply(GuiUtilsAndConstants.ONE_MILLION);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return;
        }

        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        // The trailing limit is the stored slippage for the instrument type times the pip value;
        // for example, slippage 3 with pip 0.0001 gives 0.0003. A failure here is logged, and the
        // order goes ahead without a limit.
        if (storage.restoreApplySlippageToAllMarketOrders()) {
            try {
                BigDecimal trailingLimit =
                    storage.restoreSlippage(InstrumentsType.getType(getInstrument()))
                        .multiply(BigDecimal.valueOf(getInstrument().getPipValue()));
                openingOrder.setPriceTrailingLimit(trailingLimit);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        openingOrder.setAmount(amount);

        // A generated label is assigned only when the order has no external id yet.
        if (openingOrder.getExternalSysId() == null) {
            String tagForOrder = StratUtils.generateLabel();
            openingOrder.setExternalSysId(tagForOrder);
        }

        final List<OrderMessageExt> orders = new ArrayList<OrderMessageExt>();
        orders.add(openingOrder);
        // Default stop-loss and take-profit orders may be added to the same list after the opening
        // order.
        OrderUtils.addDefaultStopLossAndTakeProfitToMarketGroup(openingOrder, orders);
        orderGroup.setOrders(orders);
        // submitOrder runs only from the callback that validateMaxAmount invokes, so whether the
        // group is sent depends on that check.
        mediator.getAmountSpinnerComboBox().validateMaxAmount(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                submitOrder(orderGroup, side);
            }
        });

    }

    /**
     * Chooses one of three paths. With validation on and messages found, a validation dialog
     * opens; otherwise, with one-click on, the group is published directly; otherwise a preview
     * dialog opens.
     */
    private void submitOrder(OrderGroupMessage orderGroup, OrderSide side) {
        ClientForm gui = (ClientForm) GreedContext.get("clientGui");
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get("settingsStorage");
        boolean validationEnabled = storage.restoreOrderValidationOn();
        // Validation always runs, but its messages count only when the stored setting enables
        // validation.
        ValidateOrder.OrderValidationBean result = ValidateOrder.getInstance().validateMarketOrder(orderGroup);
        MarketView marketView = (MarketView) GreedContext.get("marketView");

        String instrumentString = this.getInstrumentAsString();
        Window window = GuiUtils.getWindowAncestor(getMediator().getTickerButtonsPanel());
        if (validationEnabled && !result.getMessages().isEmpty()) {
            OrderConfirmationDialog validationDialog = new OrderConfirmationDialog(orderGroup, result, window, false, false);
            // Each dialog is loaded with the last market state of the plugin's instrument so it
            // can show current prices.
            CurrencyMarketWrapper wrapper = marketView.getLastMarketState(instrumentString);
            validationDialog.onMarketState(wrapper);
            validationDialog.setLocationRelativeTo(getMediator().getTickerButtonsPanel());
            validationDialog.addPreviewInfo(side, orderGroup);
            validationDialog.setDeferedTradeLog(false);
            validationDialog.setVisible(true);
        } else if (gui.getStatusBar().getAccountStatement().getOneClickCheckbox().isSelected()) {
            fireOrderEntryAction(orderGroup, false);
        } else {
            OrderConfirmationDialog previewDialog = new OrderConfirmationDialog(orderGroup, window);
            previewDialog.addPreviewInfo(side, orderGroup);
            CurrencyMarketWrapper wrapper = marketView.getLastMarketState(instrumentString);
            previewDialog.onMarketState(wrapper);
            previewDialog.setLocationRelativeTo(getMediator().getTickerButtonsPanel());
            previewDialog.setDeferedTradeLog(false);
            previewDialog.setVisible(true);
        }
    }

    /**
     * Sets the group's external system ids before the order entry event is published.
     */
    void fireOrderEntryAction(OrderGroupMessage orderGroup, boolean defered) {
        PlatformInitUtils.setExtSysIdForOrderGroup(orderGroup);
        OrderEntryAction orderEntryAction = new OrderEntryAction(this, orderGroup, defered);
        GreedContext.publishEvent(orderEntryAction);
    }

    /**
     * Forwards the event's applicable id and instrument to the private filter and update logic.
     */
    public void instrumentSelected(InstrumentSelectionEvent event) {
        instrumentSelected(event.getApplicableId(), event.getInstrument());
    }

    /**
     * Applies only to this widget's group. The mode is also saved on the plugin, so showDefault
     * restores it the next time the widget is decorated.
     */
    public void onTickButtonColorChanged(TickButtonColorEvent event) {
        if (event.getPanelId() != getMediator().getGroupId()) {
            return;
        }
        getMediator().getTickerButtonsPanel().setButtonsMode(event.getBidMode(), event.getAskMode());
        getMediator().getPlugin().setTickButtonColorMode(event.getMode());
    }
}
