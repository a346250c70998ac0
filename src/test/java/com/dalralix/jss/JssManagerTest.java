/*
 * Starts a packed strategy bean through JssManager over the default client's transport and follows
 * it through the events the listener turns into text on a blocking queue. next takes those events
 * one at a time, so the test reads them in the order they must arrive: run, RUNNING, parameters,
 * stop, STOPPED, then an error for a second stop. RemoteStrategy writes its lifecycle calls into a
 * static string, which shows that the configurable value given to the bean reached the running
 * strategy.
 */
package com.dalralix.jss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalralix.api.Configurable;
import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IMessage;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.impl.connect.ClientImpl;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBeanTest;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.jss.nofication.JssEventsAdapter;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStateChangeBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStopBean;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A strategy bean started, asked and stopped on the remote-strategy server through the transport;
 * the listener gets the server's answers and state notices.
 */
class JssManagerTest {

    public static class RemoteStrategy implements IStrategy {
        /**
         * Static so the test can read it without a reference to the running instance, and volatile
         * so writes from another thread are seen.
         */
        static volatile String calls = "";
        /**
         * Defaults to 10; the bean's configurables set it to 25, which onStart records.
         */
        @Configurable("Period")
        public int maPeriod = 10;

        public void onStart(IContext context) {
            calls += "onStart " + maPeriod + ";";
        }
        public void onTick(Instrument instrument, ITick tick) {}
        public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) {}
        public void onMessage(IMessage message) {}
        public void onAccount(IAccount account) {}
        public void onStop() {
            calls += "onStop;";
        }
    }

    /**
     * Filled by the listener as answers arrive and drained in order by next.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final JssEventsAdapter listener = new JssEventsAdapter() {
        @Override
        public void onStrategyRun(RemoteStrategyRunBean response) {
            events.add("run " + response.getStrategyProcessDescriptor().getPid());
        }

        @Override
        public void onStrategyStateChange(RemoteStrategyStateChangeBean response) {
            events.add("state " + response.getStrategyState());
        }

        @Override
        public void onStrategyLiveParameters(RemoteStrategyLiveParametersBean response) {
            // Only the first parameter's value is recorded; the strategy has a single configurable
            // field.
            events.add("parameters " + response.getParameters().iterator().next().getValue());
        }

        @Override
        public void onStrategyStop(RemoteStrategyStopBean response) {
            events.add("stop " + (response.isError() ? response.getErrorMessage() : "ok"));
        }
    };

    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        // Waits up to 5 seconds and returns nothing for a missing event, so the next assertEquals
        // fails with readable text instead of a null.
        return event == null ? "nothing" : event;
    }

    @Test
    void aBeanStartsAndStopsRemotelyAndItsParametersAreAsked(@TempDir Path folder) throws Exception {
        ClientImpl client = (ClientImpl) ClientFactory.getDefaultInstance();
        client.connect("url", "user", "secret");
        JssManager manager = new JssManager();
        manager.setTransportClient((TransportClient) client.getTransport());
        manager.addJssListener(listener);
        // A runnable bean made from the strategy class packed into the temporary folder.
        StrategyNewBean bean = StrategyNewBean.createRunnableBean(StrategyNewBeanTest.pack(folder, RemoteStrategy.class));
        bean.setConfigurables(new Object[] {25});

        String requestId = manager.launchStrategyAsynch(bean, true);
        assertEquals(requestId, bean.getRemoteRequestId());
        String run = next();
        // The event text is run followed by the process id, whose first four characters must be
        // jss-; substring(4) below strips the run prefix to leave the id that later requests use.
        assertEquals("run jss-", run.substring(0, 8));
        assertEquals("state RUNNING", next());
        assertEquals("onStart 25;", RemoteStrategy.calls);
        bean.setRemoteProcessId(run.substring(4));

        manager.requestStrategyParametersAsynch(bean);
        assertEquals("parameters 25", next());

        manager.stopStrategyAsynch(bean);
        assertEquals("stop ok", next());
        assertEquals("state STOPPED", next());
        assertEquals("onStart 25;onStop;", RemoteStrategy.calls);

        manager.stopStrategyAsynch(bean);
        // The process has already stopped, so a second stop answers with an error naming its id.
        assertEquals("stop Unknown strategy process " + bean.getRemoteProcessId(), next());
        manager.shutdown();
    }
}
