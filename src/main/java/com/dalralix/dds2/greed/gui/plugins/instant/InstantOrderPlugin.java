/*
 * Hosts an instant-order panel as a plugin widget, built and removed on the Swing event thread.
 * onStart stores the context, builds the widget around a mediator tied to this plugin with group
 * id 0, lets the decorator work on that mediator, then listens for changes to three configurable
 * fields. propertyChange sends color-mode changes to the shared tick button color controller,
 * flips the user-adjusted width flag on the market depth panel, or rebuilds the widget for a new
 * position. onStop releases the decorator and mediator, removes the widget and unregisters the
 * listeners.
 */
package com.dalralix.dds2.greed.gui.plugins.instant;

import com.dalralix.api.Configurable;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.PluginWidgetListener;
import com.dalralix.api.plugins.widget.WidgetProperties;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorMode;
import com.dalralix.dds2.greed.gui.component.widget.instant.builder.InstantOrderWidgetBuilder;
import com.dalralix.dds2.greed.gui.plugins.instant.decorator.InstantOrderPluginDecorator;
import com.dalralix.dds2.greed.gui.plugins.instant.mediator.InstantOrderPluginMediator;
import com.dalralix.dds2.greed.service.handler.tickbutton.ITickButtonColorController;
import com.dalralix.dds2.greed.util.GridBagLayoutHelper;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Plugin class for Instant Order Panel.
 *
 */
@SuppressWarnings("serial")
public class InstantOrderPlugin extends Plugin implements PropertyChangeListener {

    private InstantOrderPluginDecorator decorator;
    private InstantOrderPluginMediator mediator;
    /**
     * Hidden configurable field, EURUSD by default, read and replaced through getInstrument and
     * setInstrument.
     */
    @Configurable(value = "Selected Instrument", hidden = true)
    public Instrument instrument = Instrument.EURUSD;
    private IPluginContext context;
    private IPluginWidget widget;
    private PluginWidgetListener widgetListener;
    /**
     * Localization key, not display text; it is resolved through LocalizationManager.getText each
     * time the widget is added.
     */
    private String widgetTitle = "tab.header.instant.order";

    @Configurable("Automatic column width for table")
    public boolean isAutoColumnWidth = true;
    @Configurable("Buttons color type")
    public TickButtonColorMode tickButtonColorMode = TickButtonColorMode.MODE_6;
    @Configurable("Position")
    public WidgetProperties.Position position = WidgetProperties.Position.LEFT;

    @Override
    public void onStart(IPluginContext context) throws JFException {
        // Must be stored before placeControlsOnTab, because the runnable reads the context field.
        this.context = context;
        placeControlsOnTab();

        context.addConfigurationChangeListener("isAutoColumnWidth", this);
        context.addConfigurationChangeListener("tickButtonColorMode", this);
        context.addConfigurationChangeListener("position", this);
    }

    private void placeControlsOnTab() {
        // Runs synchronously, so widget, mediator and decorator are set before onStart registers
        // the configuration listeners and returns.
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // The position field is read on every build, so a rebuild after a position change
                // places the widget at the value held in the field.
                widget = context.addWidget(LocalizationManager.getText(widgetTitle),
                        WidgetProperties.newInstance().position(position));
                mediator = new InstantOrderPluginMediator();
                mediator.setPlugin(InstantOrderPlugin.this);
                mediator.setContext(context);
                mediator.setGroupId(0L);

                JComponent mainPanel = widget.getContentPanel();
                mainPanel.setLayout(new BorderLayout());
                // Built only after the mediator is given its plugin, context and group id, since
                // the builder receives that mediator.
                JComponent contentPanel = buildContentPanel();
                JComponent wrapperPanel = new TransparentPanel();
                wrapperPanel.setLayout(new GridBagLayout());
                GridBagConstraints gbc = new GridBagConstraints();
                // Three columns: glue with weightx 1 on each side and the content with weightx 0,
                // so extra width goes to the glue and the content stays centered.
                GridBagLayoutHelper.add(0, 0, 1., 0.1, 1, 1, 0, 0, 0, 0, 2, 10, gbc, wrapperPanel,
                        Box.createHorizontalGlue());
                GridBagLayoutHelper.add(1, 0, 0., 0.1, 1, 1, 0, 0, 0, 0, 3, 11, gbc, wrapperPanel,
                        contentPanel);
                GridBagLayoutHelper.add(2, 0, 1., 0.1, 1, 1, 0, 0, 0, 0, 2, 10, gbc, wrapperPanel,
                        Box.createHorizontalGlue());
                mainPanel.add(wrapperPanel, BorderLayout.CENTER);

                decorator = new InstantOrderPluginDecorator();
                decorator.decorate(mediator);

                widgetListener = new PluginWidgetListener() {
                    @Override
                    public void onWidgetClose() {
                        context.getConsole().getOut().println("Widget closed!");
                        // Closing the widget stops the whole plugin rather than just hiding the
                        // panel.
                        context.stop();
                    }
                };

                widget.addPluginWidgetListener(widgetListener);
            }
        });
    }

    /**
     * Runs the task directly on the event thread, because SwingUtilities.invokeAndWait throws an
     * Error when called from it; other exceptions are printed and swallowed, so callers go on even
     * if the build failed.
     */
    private void invokeAndWait(Runnable runnable) {
        if(SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private JComponent buildContentPanel() {
        InstantOrderWidgetBuilder builder = new InstantOrderWidgetBuilder();
        return builder.build(mediator);
    }

    public void setInstrument(Instrument instrument) {
        // A null or the same instance is ignored and leaves the field unchanged.
        if (instrument == null || instrument == this.instrument)
            return;

        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public void onStop() throws JFException {
        if (decorator != null)
            decorator.dispose();
        decorator = null;

        if (mediator != null)
            mediator.setPlugin(null);
        mediator = null;

        removeTab();

        context.removeConfigurationChangeListener("isAutoColumnWidth", this);
        context.removeConfigurationChangeListener("tickButtonColorMode", this);
        context.removeConfigurationChangeListener("position", this);
    }

    private void removeTab() {
        invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Works on the widget and listener from the latest build, so placeControlsOnTab
                // must have run first.
                widget.removePluginWidgetListener(widgetListener);
                context.removeWidget(widget);
            }
        });
    }

    public boolean isAutoColumnWidth() {
        return isAutoColumnWidth;
    }

    public void setAutoColumnWidth(boolean autoColumnWidth) {
        isAutoColumnWidth = autoColumnWidth;
    }

    public TickButtonColorMode getTickButtonColorMode() {
        return tickButtonColorMode;
    }

    public void setTickButtonColorMode(TickButtonColorMode tickButtonColorMode) {
        this.tickButtonColorMode = tickButtonColorMode;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("tickButtonColorMode")) {
            ITickButtonColorController colorController = GreedContext.getTickButtonColorController();
            // Group id 0 matches the id given to the mediator in placeControlsOnTab.
            colorController.fireColorChanged(0L, (TickButtonColorMode) evt.getNewValue());
        } else if(evt.getPropertyName().equals("isAutoColumnWidth")) {
            // The flag is inverted: auto width true sets widthAdjustedByUser false, and false sets
            // it true; a null new value fails on unboxing.
            mediator.getMarketDepthPanel().setWidthAdjustedByUser(!(Boolean) evt.getNewValue());
        } else if(evt.getPropertyName().equals("position")) {
            // Removes the current widget, then placeControlsOnTab creates a new widget, mediator
            // and decorator with the position held in the field.
            removeTab();
            context.getConsole().getOut().println("Widget reload.");
            placeControlsOnTab();
        }
    }
}
