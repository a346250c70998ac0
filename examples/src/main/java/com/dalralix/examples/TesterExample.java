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
import com.dalralix.api.system.tester.ITesterIndicatorsParameters;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Runs a small strategy in the tester over the EUR/USD feed file of a cache folder and writes
 * the report. Arguments: user name, password, cache folder, report file, and the interval's
 * start and end in UTC milliseconds (by default the whole file); with "visual" last, the test
 * runs in visual mode, in a window that shows the chart panels it is handed, with the equity and
 * balance lines, and one Pause/Continue button.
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
        boolean visual = args.length > 4 && "visual".equals(args[args.length - 1]);
        int count = visual ? args.length - 1 : args.length;
        File cacheFolder = new File(args[2]);
        File reportFile = new File(args[3]);
        long from = count > 4 ? Long.parseLong(args[4]) : 0;
        long to = count > 5 ? Long.parseLong(args[5]) : System.currentTimeMillis();

        ITesterClient tester = TesterFactory.getDefaultInstance();
        tester.setCacheDirectory(cacheFolder);
        tester.connect("https://www.dalralix.com/client/demo/jclient/jforex.jnlp", args[0], args[1]);
        tester.setSubscribedInstruments(Set.of(Instrument.EURUSD));
        tester.setInitialDeposit(JFCurrency.getInstance("USD"), 50000);
        tester.setDataInterval(ITesterClient.DataLoadingMethod.ALL_TICKS, from, to);

        CountDownLatch finished = new CountDownLatch(1);
        LoadingProgressListener progressListener = new LoadingProgressListener() {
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
        };
        JButton pause = new JButton("Pause");
        long processId = visual ? startVisual(tester, progressListener, pause)
                : tester.startStrategy(new BuyAndSellStrategy(), progressListener);
        finished.await();
        tester.createReport(processId, reportFile);
        System.out.println("Report: " + reportFile.getAbsolutePath());
        if (!visual) {
            System.exit(0);
        }
        // the window stays until it is closed
        SwingUtilities.invokeLater(() -> pause.setEnabled(false));
    }

    /**
     * Starts the test in visual mode: a window shows the chart panels the test hands over, and the
     * button pauses and continues it through the execution control it is given.
     */
    static long startVisual(ITesterClient tester, LoadingProgressListener progressListener, JButton pause) {
        ITesterIndicatorsParameters equityAndBalance = new ITesterIndicatorsParameters() {
            @Override
            public boolean isEquityIndicatorEnabled() {
                return true;
            }

            @Override
            public boolean isBalanceIndicatorEnabled() {
                return true;
            }

            @Override
            public boolean isProfitLossIndicatorEnabled() {
                return false;
            }
        };
        JFrame frame = new JFrame("Visual test");
        JPanel charts = new JPanel(new GridLayout(0, 1));
        frame.getContentPane().add(charts, BorderLayout.CENTER);
        frame.getContentPane().add(pause, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pause.setEnabled(false);
        return tester.startStrategy(new BuyAndSellStrategy(), progressListener,
                () -> Map.of(Instrument.EURUSD, equityAndBalance),
                control -> SwingUtilities.invokeLater(() -> {
                    pause.addActionListener(e -> {
                        if (control.isExecutionPaused()) {
                            control.continueExecution();
                            pause.setText("Pause");
                        } else {
                            control.pauseExecution();
                            pause.setText("Continue");
                        }
                    });
                    pause.setEnabled(true);
                }),
                chartPanels -> SwingUtilities.invokeLater(() -> {
                    chartPanels.values().forEach(gui -> charts.add(gui.getChartPanel()));
                    frame.pack();
                    frame.setLocationRelativeTo(null);
                    frame.setVisible(true);
                }));
    }
}
