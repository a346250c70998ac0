package com.dalralix.examples;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IEngine;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.Period;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.api.system.TesterFactory;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Runs a small strategy in the tester over the EUR/USD feed file of a cache folder and writes
 * the report. Arguments: user name, password, cache folder, report file, and the interval's
 * start and end in UTC milliseconds (by default the whole file).
 */
public class TesterExample {

    /**
     * Buys 10,000 units on a tick while flat, and closes the position ten ticks later.
     */
    static class BuyAndSellStrategy implements IStrategy {
        private IContext context;
        private int ticks;
        private int trades;

        @Override
        public void onStart(IContext context) {
            this.context = context;
        }

        @Override
        public void onTick(Instrument instrument, ITick tick) throws JFException {
            IEngine engine = context.getEngine();
            if (ticks++ % 10 != 0) {
                return;
            }
            IOrder position = engine.getOrder("trade" + trades);
            if (position == null) {
                engine.submitOrder("trade" + trades, instrument, IEngine.OrderCommand.BUY, 0.01, 0, 0, 0, 0, 0);
            } else {
                position.close(0);
                trades++;
            }
        }

        @Override
        public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) {
        }

        @Override
        public void onMessage(IMessage message) {
            System.out.println(message.getType() + ": " + message.getContent());
        }

        @Override
        public void onAccount(IAccount account) {
        }

        @Override
        public void onStop() {
            System.out.println("Balance at the end: " + context.getAccount().getBalance());
        }
    }

    public static void main(String[] args) throws Exception {
        File cacheFolder = new File(args[2]);
        File reportFile = new File(args[3]);
        long from = args.length > 4 ? Long.parseLong(args[4]) : 0;
        long to = args.length > 5 ? Long.parseLong(args[5]) : System.currentTimeMillis();

        ITesterClient tester = TesterFactory.getDefaultInstance();
        tester.setCacheDirectory(cacheFolder);
        tester.connect("https://www.dalralix.com/client/demo/jclient/jforex.jnlp", args[0], args[1]);
        tester.setSubscribedInstruments(Set.of(Instrument.EURUSD));
        tester.setInitialDeposit(JFCurrency.getInstance("USD"), 50000);
        tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, from, to);

        CountDownLatch finished = new CountDownLatch(1);
        long processId = tester.startStrategy(new BuyAndSellStrategy(), new LoadingProgressListener() {
            @Override
            public void dataLoaded(long startTime, long endTime, long currentTime, String information) {
            }

            @Override
            public void loadingFinished(boolean allDataLoaded, long startTime, long endTime, long currentTime) {
                finished.countDown();
            }

            @Override
            public boolean stopJob() {
                return false;
            }
        });
        finished.await();
        tester.createReport(processId, reportFile);
        System.out.println("Report: " + reportFile.getAbsolutePath());
        System.exit(0);
    }
}
