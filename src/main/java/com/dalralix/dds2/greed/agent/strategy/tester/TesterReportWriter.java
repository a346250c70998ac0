/*
 * Builds the whole report page in one StringBuilder and writes it to the file in a single call, as
 * UTF-8 bytes. write walks the report from top to bottom: the run's table, then one section per
 * instrument that has data, then the events. orders renders one order table, and header and row
 * render single table rows. Every cell value passes through escape, so text from the report cannot
 * open tags of its own. Money values pass through amount, which prints them with two decimals.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes what a TesterReport holds as a plain HTML page: the run, its deposits and totals, then
 * per instrument the totals and the closed and open orders, then the events.
 */
public final class TesterReportWriter {

    /**
     * Only the static write is used; the class is never instantiated.
     */
    private TesterReportWriter() {
    }

    public static void write(TesterReport report, File file) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"UTF-8\"><title>Strategy tester report</title></head><body>\n");
        // The strategy name goes straight into the heading rather than through row, so it is
        // escaped here.
        html.append("<h1>Strategy tester report: ").append(escape(report.getStrategyName())).append("</h1>\n<table border=\"1\">\n");
        row(html, "th", "From", DateUtils.format(report.getFrom()));
        row(html, "th", "To", DateUtils.format(report.getTo()));
        row(html, "th", "Initial deposit", amount(report.getInitialDeposit()));
        row(html, "th", "Finish deposit", amount(report.getFinishDeposit()));
        row(html, "th", "Turnover", amount(report.getTurnover()));
        row(html, "th", "Commission", amount(report.getCommission()));
        row(html, "th", "Canceled", String.valueOf(report.isCanceled()));
        // Parameter values are optional; each entry is read as a name at index 0 and a value at
        // index 1.
        if (report.getParameterValues() != null) {
            for (String[] parameter : report.getParameterValues()) {
                row(html, "th", "Parameter " + parameter[0], parameter[1]);
            }
        }
        html.append("</table>\n");
        // Walking Instrument.values() lists the sections in the enum's declaration order; an
        // instrument the report holds no data for gets no section.
        for (Instrument instrument : Instrument.values()) {
            InstrumentReportData data = report.getInstrumentReportData(instrument);
            if (data == null) {
                continue;
            }
            html.append("<h2>").append(escape(instrument.toString())).append("</h2>\n<table border=\"1\">\n");
            row(html, "th", "Positions", String.valueOf(data.positionsTotal));
            row(html, "th", "Orders", String.valueOf(data.ordersTotal));
            row(html, "th", "Turnover", amount(data.turnover));
            row(html, "th", "Commission", amount(data.commission));
            // The first and last tick rows are written only when a first tick exists; the last
            // tick is read under the same check.
            if (data.firstTick != null) {
                row(html, "th", "First tick", DateUtils.format(data.firstTick.getTime()) + " ask " + data.firstTick.getAsk()
                        + " bid " + data.firstTick.getBid());
                row(html, "th", "Last tick", DateUtils.format(data.lastTick.getTime()) + " ask " + data.lastTick.getAsk()
                        + " bid " + data.lastTick.getBid());
            }
            html.append("</table>\n");
            // Both order lists are copied into new ArrayLists so they match the List<IOrder>
            // parameter of orders.
            orders(html, "Closed orders", new ArrayList<>(data.closedOrders));
            orders(html, "Open orders", new ArrayList<>(data.openedOrders));
        }
        html.append("<h2>Events</h2>\n<table border=\"1\">\n");
        header(html, "Time", "Type", "Text");
        for (TesterEvent event : report.getEvents()) {
            row(html, "td", DateUtils.format(event.time), String.valueOf(event.type), event.text);
        }
        html.append("</table>\n</body></html>\n");
        // Files.write with no options creates the file or truncates an existing one before
        // writing.
        Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void orders(StringBuilder html, String title, List<IOrder> orders) {
        html.append("<h3>").append(title).append("</h3>\n<table border=\"1\">\n");
        header(html, "Label", "Command", "Amount", "Open price", "Fill time", "Close price", "Close time", "State");
        for (IOrder order : orders) {
            // getClosePrice belongs to TesterOrder, not IOrder, so it is read through a cast; any
            // other IOrder, and any order that is not closed, gets empty close price and close
            // time cells.
            boolean closed = order.getState() == IOrder.State.CLOSED;
            row(html, "td", order.getLabel(), String.valueOf(order.getOrderCommand()), String.valueOf(order.getAmount()),
                    String.valueOf(order.getOpenPrice()), DateUtils.format(order.getFillTime()),
                    closed && order instanceof TesterOrder ? String.valueOf(((TesterOrder) order).getClosePrice()) : "",
                    closed ? DateUtils.format(order.getCloseTime()) : "", String.valueOf(order.getState()));
        }
        html.append("</table>\n");
    }

    /**
     * Every cell in a header row is a th.
     */
    private static void header(StringBuilder html, String... names) {
        html.append("<tr>");
        for (String name : names) {
            html.append("<th>").append(escape(name)).append("</th>");
        }
        html.append("</tr>\n");
    }

    /**
     * Only the first cell takes the given tag and the rest are td, so "th" rows give a label
     * column: row(html, "th", "Turnover", "12.50") gives <tr><th>Turnover</th><td>12.50</td></tr>.
     */
    private static void row(StringBuilder html, String cell, String... values) {
        html.append("<tr>");
        for (int i = 0; i < values.length; i++) {
            String tag = i == 0 ? cell : "td";
            html.append('<').append(tag).append('>').append(escape(values[i])).append("</").append(tag).append('>');
        }
        html.append("</tr>\n");
    }

    /**
     * Locale.ROOT keeps the decimal point whatever the default locale is, with no grouping:
     * 1234.567 becomes "1234.57".
     */
    private static String amount(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Null becomes an empty cell. The & is replaced first so that the entities added by the later
     * replacements are not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
