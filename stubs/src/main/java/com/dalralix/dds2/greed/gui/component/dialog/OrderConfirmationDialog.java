/*
 * Stand-in for the desktop's order confirmation dialog: the order group's preview and
 * the validation's messages; OK sends the group (not when the validation refused it), Cancel drops
 * it.
 */
package com.dalralix.dds2.greed.gui.component.dialog;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.orders.OrderEntryAction;
import com.dalralix.dds2.greed.gui.component.orders.validation.ValidateOrder;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;
import com.dalralix.dds3.transport.msg.types.OrderSide;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OrderConfirmationDialog extends JDialog {
    private final OrderGroupMessage orderGroup;
    private final JTextArea text = new JTextArea(6, 40);
    private final JButton ok = new JButton("OK");
    private boolean deferedTradeLog;

    public OrderConfirmationDialog(OrderGroupMessage orderGroup, Window owner) {
        super(owner, "Order confirmation");
        this.orderGroup = orderGroup;
        text.setEditable(false);
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            dispose();
            GreedContext.publishEvent(new OrderEntryAction(this, orderGroup, deferedTradeLog));
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public OrderConfirmationDialog(OrderGroupMessage orderGroup, ValidateOrder.OrderValidationBean validation, Window owner,
            boolean editable, boolean modal) {
        this(orderGroup, owner);
        ok.setEnabled(validation.isValid());
        validation.getMessages().forEach(message -> text.append(message + "\n"));
    }

    public void addPreviewInfo(OrderSide side, OrderGroupMessage group) {
        OrderMessageExt opening = group.getOrders().get(0);
        text.append(side + " " + opening.getAmount() + " " + group.getInstrument() + " at " + opening.getPriceClient() + "\n");
        pack();
    }

    public void onMarketState(CurrencyMarketWrapper state) {
        if (state != null) {
            text.append("Market: " + state.getTick().getBid() + " / " + state.getTick().getAsk() + "\n");
        }
    }

    public void setDeferedTradeLog(boolean deferedTradeLog) {
        this.deferedTradeLog = deferedTradeLog;
    }

    public OrderGroupMessage getOrderGroup() {
        return orderGroup;
    }
}
