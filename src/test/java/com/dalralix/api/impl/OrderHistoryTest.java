package com.dalralix.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.order.OrderMessageBuilder;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds3.transport.msg.types.OrderDirection;
import com.dalralix.dds3.transport.msg.types.OrderSide;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.server.OrderServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The orders' history of IHistory, from the order server's closed positions through the
 * transport.
 */
class OrderHistoryTest {

    @Test
    void aClosedPositionIsInTheHistoryOfItsCloseTime(@TempDir Path folder) throws Exception {
        long start = System.currentTimeMillis();
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"),
                (start - 1000) + ",1.10020,1.10000,1,1\n");
        FeedDataProvider feedDataProvider = new FeedDataProvider(folder.toFile());
        TransportClient transport = new TransportClient();
        new OrderServer(feedDataProvider, transport, "user");
        CountDownLatch closed = new CountDownLatch(1);
        transport.addListener(new ClientListener() {
            @Override
            public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
                if (message instanceof OrderServer.Report && ((OrderServer.Report) message).order.closeTime != 0) {
                    closed.countDown();
                }
            }

            @Override
            public void authorized(ITransportClient client) {
            }

            @Override
            public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
            }
        });
        for (OrderSide side : OrderSide.values()) {
            transport.sendRequestAsync(new OrderMessageBuilder(null, null, "o" + side, Instrument.EURUSD)
                    .setState(OrderState.CREATED).setSide(side).setAmount(0.1).setDirection(OrderDirection.OPEN)
                    .setSlippage(Double.NaN).build()).get(5, TimeUnit.SECONDS);
        }
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        long end = System.currentTimeMillis();

        History history = new History(feedDataProvider, transport);
        List<IOrder> orders = history.getOrdersHistory(Instrument.EURUSD, start, end);
        assertEquals(1, orders.size());
        HistoryOrder order = (HistoryOrder) orders.get(0);
        assertEquals(IOrder.State.CLOSED, order.getState());
        assertEquals(IEngine.OrderCommand.BUY, order.getOrderCommand());
        assertEquals(0.1, order.getAmount());
        assertEquals(1.10020, order.getOpenPrice());
        assertEquals(1.10000, order.getClosePrice());
        // The history of a range before the close holds nothing.
        assertTrue(history.getOrdersHistory(Instrument.EURUSD, start - 60000, start - 1).isEmpty());
    }
}
