/*
 * Models one alert: a symbol alert compares an instrument's price on one offer side with a fixed
 * price, while a chart alert, marked by a chart id other than -1, compares the chart's price or
 * one indicator output with a fixed price or with a second indicator output. For chart alerts, the
 * instrument, offer side and names are looked up through the default charts controller on each
 * call, and each lookup yields null when the controller throws IllegalStateException. Current
 * price and indicator values come in through setters, and getDistance and setDistance convert
 * between them and the alert price in pips.
 */
package com.dalralix.dds2.greed.gui.alerts;

import com.dalralix.api.DataType;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.connect.DDSChartsControllerFactory;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.utils.ChartsLocalizator;
import com.dalralix.charts.utils.HandlerRectType;
import com.dalralix.dds2.greed.util.FormattedPriceUtil;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.dds2.greed.util.PlatformTimeZoneUtils;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.format.INumberFormatLocalizable;
import com.dalralix.ui.l10n.format.JLocalizableNumberFormatManager;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Alert {

    /**
     * Creating this instance registers the formatter as localizable; its localizeFormat is the
     * only code in this class that assigns DISTANCE_FORMAT.
     */
    private static final DistanceFormatter FORMATTER = new DistanceFormatter();

    /**
     * Replaced each time DistanceFormatter.localizeFormat runs; getFormattedDistance dereferences
     * it, so localizeFormat must have run at least once before distances are shown.
     */
    private static NumberFormat DISTANCE_FORMAT;

    /**
     * Text the formatted getters return when the value they would show has not been supplied.
     */
    private static final String FIELD_NA = "N/A";

    /**
     * Holds only hours, minutes and seconds, so the completion text carries no date.
     */
    public static final DateFormat ALERT_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");

    static {
        // The shared format stays in GMT; getCompletedAt formats with a copy set to the platform
        // time zone whose name it appends.
        ALERT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT0"));
    }

    private Instrument instrument;
    private OfferSide offerSide;
    private Condition condition;
    private BigDecimal price;
    /**
     * -1 means no chart: the alert is a symbol alert, and getInstrument and getOfferSide return
     * the stored fields; any other value makes them ask the chart instead.
     */
    private int chartId = -1;
    /**
     * -1 in an indicator id or output index means that side of the comparison uses no indicator;
     * each constructor rejects -1 only for the ids it needs, and other negative values pass.
     */
    private int firstIndicatorId = -1;
    private int firstOutputIndex = -1;
    private int secondIndicatorId = -1;
    private int secondOutputIndex = -1;

    private AlertStatus status;
    private String comment;

    /**
     * Live values pushed in by callers; getDistance, setDistance and the formatted getters read
     * them and treat null as unknown.
     */
    private BigDecimal currentPrice;
    private BigDecimal firstIndicatorValue;
    private BigDecimal secondIndicatorValue;
    private BigDecimal completedPrice;

    /**
     * Set by complete(); getCompletedAt shows it only while the status is COMPLETED or INACTIVE.
     */
    private Date completedTime;
    private boolean selected;
    private BigDecimal selectedPrice;
    /**
     * Raised by complete, resetPrice and setDistance when the instrument resolves; each
     * constructor ends by clearing it.
     */
    private boolean changed;
    /**
     * Never null, because setHandlerRects swaps a null argument for an empty map.
     */
    private Map<HandlerRectType, Rectangle> handlerRects = Collections.emptyMap();

    /**
     * True once the price came from a caller, a last tick or setDistance; getInitialPrice clears
     * it when it falls back to a default. Volatile, so a write is seen by other threads that read
     * isPriceSet.
     */
    private volatile boolean priceSet;

    /**
     * Symbol alert with defaults: bid side, the first Condition constant, INACTIVE status, and a
     * price taken from the last tick when one is available.
     */
    public Alert(Instrument instrument) {
        if(instrument == null) {
            throw new IllegalArgumentException("instrument = " + instrument);
        }

        setInstrument(instrument);
        setOfferSide(OfferSide.BID);
        setCondition(Condition.values()[0]);
        // getInitialPrice reads the instrument and offer side set just above and sets priceSet as
        // a side effect, so these lines must stay in this order.
        setPrice(BigDecimal.valueOf(getInitialPrice()));
        setStatus(AlertStatus.INACTIVE);
        setChanged(false);
    }

    /**
     * Symbol alert with every field given; any null argument except comment is rejected, and
     * priceSet is raised because the price is explicit.
     */
    public Alert(Instrument instrument, OfferSide offerSide, Condition condition,
            BigDecimal price, AlertStatus status, String comment) {
        if(instrument == null || offerSide == null || condition == null || price == null || status == null) {
            throw new IllegalArgumentException("instrument = " + instrument + ", offerSide = " + offerSide +
                    ", condition = " + condition + ", price = " + price + ", status = " + status);
        }

        setInstrument(instrument);
        setOfferSide(offerSide);
        setCondition(condition);
        setPrice(price);
        setStatus(status);
        setComment(comment);
        setChanged(false);
        setPriceSet(true);
    }

    /**
     * Chart alert comparing the chart's price with an indicator output: the indicator goes into
     * the second slot, the first slot stays -1 so the current price is the first value, and
     * priceSet stays false because no price is given.
     */
    public Alert(int chartId, Condition condition, int indicatorId, int outputIndex, AlertStatus status, String comment) {
        if(chartId == -1 || condition == null || indicatorId == -1 || outputIndex == -1 || status == null) {
            throw new IllegalArgumentException("chartId = " + chartId + ", condition = " + condition +
                    ", indicatorId = " + indicatorId + ", outputIndex = " + outputIndex + ", status = " + status);
        }

        setChartId(chartId);
        setCondition(condition);
        setSecondIndicatorId(indicatorId);
        setSecondOutputIndex(outputIndex);
        setStatus(status);
        setComment(comment);
        setChanged(false);
    }

    /**
     * Chart alert comparing an indicator output, held in the first slot, with a fixed price;
     * priceSet is raised.
     */
    public Alert(int chartId, int indicatorId, int outputIndex, Condition condition, BigDecimal price, AlertStatus status, String comment) {
        if(chartId == -1 || indicatorId == -1 || outputIndex == -1 || condition == null || price == null || status == null) {
            throw new IllegalArgumentException("chartId = " + chartId + ", indicatorId = " + indicatorId +
                    ", outputIndex = " + outputIndex + ", condition = " + condition + ", price = " + price + ", status = " + status);
        }

        setChartId(chartId);
        setFirstIndicatorId(indicatorId);
        setFirstOutputIndex(outputIndex);
        setCondition(condition);
        setPrice(price);
        setStatus(status);
        setComment(comment);
        setChanged(false);
        setPriceSet(true);
    }

    /**
     * Chart alert comparing two indicator outputs; no price is stored, so price stays null and
     * getFormattedPrice returns an empty string.
     */
    public Alert(int chartId, int firstIndicatorId, int firstOutputIndex, Condition condition,
            int secondIndicatorId, int secondOutputIndex, AlertStatus status, String comment) {
        if(chartId == -1 || firstIndicatorId == -1 || firstOutputIndex == -1 || condition == null ||
                secondIndicatorId == -1 || secondOutputIndex == -1 || status == null) {
            throw new IllegalArgumentException("chartId = " + chartId + ", firstIndicatorId = " + firstIndicatorId +
                    ", firstOutputIndex = " + firstOutputIndex + ", condition = " + condition +
                    ", secondIndicatorId = " + secondIndicatorId + ", secondOutputIndex = " + secondOutputIndex +
                    ", status = " + status);
        }

        setChartId(chartId);
        setFirstIndicatorId(firstIndicatorId);
        setFirstOutputIndex(firstOutputIndex);
        setCondition(condition);
        setSecondIndicatorId(secondIndicatorId);
        setSecondOutputIndex(secondOutputIndex);
        setStatus(status);
        setComment(comment);
        setChanged(false);
    }

    /**
     * For chart alerts the instrument is resolved from the chart on every call, so the result
     * follows the chart and becomes null once the controller throws IllegalStateException; the
     * stored field is used only for symbol alerts.
     */
    public Instrument getInstrument() {
        if(chartId == -1) {
            return instrument;
        }
        // for chart alerts get instrument from chart
        try {
            DDSChartsController ddsChartsController = DDSChartsControllerFactory.instance().getDefaultInstance();
            // Takes the first of the chart's instruments.
            return ddsChartsController.getInstruments(chartId)[0];
        } catch (IllegalStateException ex) {
            // chart not found
            return null;
        }
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    /**
     * Same lookup as getInstrument, returning the chart's offer side or null; the stored offerSide
     * matters only for symbol alerts.
     */
    public OfferSide getOfferSide() {
        if(chartId == -1) {
            return offerSide;
        }
        // for chart alerts get offer side from chart
        try {
            DDSChartsController ddsChartsController = DDSChartsControllerFactory.instance().getDefaultInstance();
            return ddsChartsController.getOfferSide(chartId);
        } catch (IllegalStateException ex) {
            // chart not found
            return null;
        }
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getFormattedPrice() {
        return getFormattedPrice(price);
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getChartId() {
        return chartId;
    }

    public void setChartId(int chartId) {
        this.chartId = chartId;
    }

    /**
     * Builds the instrument name, a comma and a space, then the chart's short localized period;
     * returns null for symbol alerts or when the chart lookup throws IllegalStateException.
     */
    public String getChartName() {
        if(chartId == -1) {
            return null;
        }
        try {
            DDSChartsController ddsChartsController = DDSChartsControllerFactory.instance().getDefaultInstance();
            Instrument instrument = ddsChartsController.getInstruments(chartId)[0];
            JForexPeriod jForexPeriod = ddsChartsController.getJForexPeriod(chartId);
            StringBuilder name = new StringBuilder();
            name.append(InstrumentUtils.getName(instrument));
            name.append(", ");
            name.append(ChartsLocalizator.localizeShort(jForexPeriod));
            return name.toString();
        } catch (IllegalStateException ex) {
            // chart not found
            return null;
        }
    }

    public int getFirstIndicatorId() {
        return firstIndicatorId;
    }

    public void setFirstIndicatorId(int firstIndicatorId) {
        this.firstIndicatorId = firstIndicatorId;
    }

    public int getFirstOutputIndex() {
        return firstOutputIndex;
    }

    public void setFirstOutputIndex(int firstOutputIndex) {
        this.firstOutputIndex = firstOutputIndex;
    }

    /**
     * Null unless this is a chart alert with both first-slot values set; otherwise the name comes
     * from the chart's indicator list.
     */
    public String getFirstIndicatorName() {
        if(chartId == -1 || firstIndicatorId == -1 || firstOutputIndex == -1) {
            return null;
        }
        return getIndicatorName(chartId, firstIndicatorId, firstOutputIndex);
    }

    public int getSecondIndicatorId() {
        return secondIndicatorId;
    }

    public void setSecondIndicatorId(int secondIndicatorId) {
        this.secondIndicatorId = secondIndicatorId;
    }

    public int getSecondOutputIndex() {
        return secondOutputIndex;
    }

    public void setSecondOutputIndex(int secondOutputIndex) {
        this.secondOutputIndex = secondOutputIndex;
    }

    public String getSecondIndicatorName() {
        if(chartId == -1 || secondIndicatorId == -1 || secondOutputIndex == -1) {
            return null;
        }
        return getIndicatorName(chartId, secondIndicatorId, secondOutputIndex);
    }

    /**
     * Scans the chart's indicators for the first one whose id matches and builds its name with
     * parameters; for indicators with more than one output, the chosen output's name is appended
     * after a space. Returns null when no id matches or the lookup throws IllegalStateException.
     */
    private String getIndicatorName(int chartId, int indicatorId, int outputIndex) {
        String name = null;
        try {
            DDSChartsController ddsChartsController = DDSChartsControllerFactory.instance().getDefaultInstance();
            List<IndicatorWrapper> indicators = ddsChartsController.getIndicators(chartId);
            JForexPeriod jForexPeriod = ddsChartsController.getJForexPeriod(chartId);
            for(int i = 0; i < indicators.size(); i++) {
                IndicatorWrapper indicatorWrapper = indicators.get(i);
                if (indicatorWrapper.getId() != indicatorId) {
                    continue;
                }
                // The second argument tells the wrapper whether the chart period is built from
                // ticks.
                name = indicatorWrapper.getNameWithParams(indicators, jForexPeriod.getDataType() == DataType.TICKS);
                IIndicator indicator = indicatorWrapper.getIndicator();
                if(indicator.getIndicatorInfo().getNumberOfOutputs() > 1) {
                    name = name + " " + indicator.getOutputParameterInfo(outputIndex).getName();
                }
                break;
            }
        } catch (IllegalStateException ex) {
            // chart or indicator not found
        }

        return name;
    }

    public BigDecimal getFirstIndicatorValue() {
        return firstIndicatorValue;
    }

    public void setFirstIndicatorValue(BigDecimal firstIndicatorValue) {
        this.firstIndicatorValue = firstIndicatorValue;
    }

    /**
     * Like the other formatted value getters, returns N/A for a missing value and otherwise
     * formats with the instrument's tick scale.
     */
    public String getFormattedFirstIndicatorValue() {
        if(firstIndicatorValue == null) {
            return FIELD_NA;
        }
        return getFormattedPrice(firstIndicatorValue);
    }

    public BigDecimal getSecondIndicatorValue() {
        return secondIndicatorValue;
    }

    public void setSecondIndicatorValue(BigDecimal secondIndicatorValue) {
        this.secondIndicatorValue = secondIndicatorValue;
    }

    public String getFormattedSecondIndicatorValue() {
        if(secondIndicatorValue == null) {
            return FIELD_NA;
        }
        return getFormattedPrice(secondIndicatorValue);
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    public BigDecimal getCompletedPrice() {
        return completedPrice;
    }

    public void setCompletedPrice(BigDecimal completedPrice) {
        this.completedPrice = completedPrice;
    }

    public String getFormattedCurrentPrice() {
        if(currentPrice == null) {
            return FIELD_NA;
        }
        return getFormattedPrice(currentPrice);
    }

    /**
     * Moves the alert price so that it sits the given number of pips from the first value, on the
     * side the condition needs, then marks the alert changed. Nothing happens for a null distance,
     * for a missing first or second value, or when the instrument cannot be resolved. Example:
     * with current price 1.1000, 20 pips and GREATER_THAN, the price becomes 1.1020; with
     * LESS_THAN it becomes 1.0980.
     */
    public void setDistance(BigDecimal distance) {
        if(distance == null) {
            return;
        }

        BigDecimal firstValue;
        BigDecimal secondValue;
        if(chartId != -1) {
            // for chart alerts distance is measured from the first indicator value or the current price; it cannot be set when a second indicator is used
            firstValue = firstIndicatorId != -1 ? firstIndicatorValue : currentPrice;
            secondValue = secondIndicatorId != -1 ? null : price;
        } else {

            // for symbol alerts distance is measured from the current price
            firstValue = currentPrice;
            secondValue = price;
        }
        // secondValue is only used by CROSSING, but a null value stops every condition here.
        if(firstValue == null || secondValue == null) {
            return;
        }

        Instrument instrument = getInstrument();
        if(instrument != null){
            BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());
            // Converts pips to a price difference: 20 pips at a pip value of 0.0001 is 0.0020.
            distance = distance.multiply(pipValue);

            Condition condition = getCondition();
            if(condition == Condition.LESS_THAN || condition == Condition.CROSSING_DOWN) {
                // setting price below the first value
                setPrice(firstValue.subtract(distance));
            } else if(condition == Condition.GREATER_THAN || condition == Condition.CROSSING_UP) {
                // setting price above the first value
                setPrice(firstValue.add(distance));
            } else if(condition == Condition.CROSSING) {
                // CROSSING keeps the new price on the same side of the first value as the old one:
                // with current price 1.1000 and price 1.0950 the difference is positive, so 20
                // pips give 1.0980; with price 1.1050 they give 1.1020.
                if(firstValue.subtract(secondValue).signum() == 1) {
                    // setting price below the first value
                    setPrice(firstValue.subtract(distance));
                } else {
                    // setting price above the first value
                    setPrice(firstValue.add(distance));
                }
            }

            // A large distance can push the price below zero; for example LESS_THAN at 0.0010 with
            // 20 pips gives -0.0010.
            if(getPrice().compareTo(BigDecimal.ZERO) < 0) {
                // price cannot be negative
                setPrice(BigDecimal.ZERO);
            }

            // A zero or negative distance still moves the price but leaves the status as it was.
            if(distance.compareTo(BigDecimal.ZERO) > 0) {
                // set status to ACTIVE if distance is set
                setStatus(AlertStatus.ACTIVE);
            }

            setPriceSet(true);

            setChanged(true);
        }
    }

    /**
     * Returns the pips between the first value and the alert price or the second indicator value,
     * signed so that a target still ahead on the condition's side is positive; CROSSING gives the
     * absolute gap. Returns null when either value or the instrument is missing.
     */
    public BigDecimal getDistance() {
        BigDecimal firstValue;
        BigDecimal secondValue;
        if(chartId != -1) {
            // for chart alerts distance is set between the first indicator value and the second indicator or condition price
            firstValue = firstIndicatorId != -1 ? firstIndicatorValue : currentPrice;
            secondValue = secondIndicatorId != -1 ? secondIndicatorValue : price;
        } else {
            // for symbol alerts distance is set between the current price and the condition price
            firstValue = currentPrice;
            secondValue = price;
        }
        if(firstValue == null || secondValue == null) {
            return null;
        }

        BigDecimal distance = null;

        Instrument instrument = getInstrument();
        if(instrument != null){
            BigDecimal pipValue = BigDecimal.valueOf(instrument.getPipValue());

            Condition condition = getCondition();
            if(condition == Condition.LESS_THAN || condition == Condition.CROSSING_DOWN) {
                // calculating distance between the first value and the second value
                distance = firstValue.subtract(secondValue);
            } else if(condition == Condition.GREATER_THAN || condition == Condition.CROSSING_UP) {
                // calculating distance between the first value and the second value
                distance = secondValue.subtract(firstValue);
            } else if(condition == Condition.CROSSING) {
                // calculating distance between the first value and the second value
                distance = firstValue.subtract(secondValue).abs();
            }

            if(distance != null) {
                // Keeps the scale of the difference, e.g. 0.0020 / 0.0001 gives 20.0000, and
                // rounds half-even when the quotient needs more digits than that.
                distance = distance.divide(pipValue, RoundingMode.HALF_EVEN);
            }
        }

        return distance;
    }

    /**
     * Formats with no grouping and at most one fraction digit, so 12.34 pips show as 12.3 and 1500
     * as 1500.
     */
    public String getFormattedDistance() {
        BigDecimal distance = getDistance();
        if(distance == null) {
            return FIELD_NA;
        }
        return DISTANCE_FORMAT.format(distance.doubleValue());
    }

    /**
     * Returns the time followed by the platform's short time zone name, or an empty string unless
     * the alert is COMPLETED or INACTIVE and has a completion time; an alert that AlertsManager
     * deleted is INACTIVE, so it keeps showing its time.
     */
    public String getCompletedAt() {
        String completedAt = "";
        if((status == AlertStatus.COMPLETED || status == AlertStatus.INACTIVE) && getCompletedTime() != null) {
            DateFormat dateFormat = (DateFormat) ALERT_DATE_FORMAT.clone();
            dateFormat.setTimeZone(PlatformTimeZoneManager.getTimeZone().getTimeZone());
            String time = dateFormat.format(getCompletedTime());
            String timeZone = PlatformTimeZoneUtils.getShortTimeZoneName(PlatformTimeZoneManager.getTimeZone());
            completedAt = time + " " + timeZone;
        }
        return completedAt;
    }

    public AlertStatus getStatus() {
        return status;
    }

    public void setStatus(AlertStatus status) {
        this.status = status;
    }

    public Date getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(Date time) {
        this.completedTime = time;
    }

    /**
     * Marks the alert COMPLETED at the current time and flags it changed; completedPrice is not
     * touched here.
     */
    public void complete() {
        setStatus(AlertStatus.COMPLETED);
        setCompletedTime(new Date());
        setChanged(true);
    }

    /**
     * Recomputes the price from the last tick; getInitialPrice updates priceSet along the way.
     */
    public void resetPrice() {
        setPrice(BigDecimal.valueOf(getInitialPrice()));
        setChanged(true);
    }

    public boolean isPriceSet() {
        return priceSet;
    }

    public void setPriceSet(boolean priceSet) {
        this.priceSet = priceSet;
    }

    /**
     * Returns the bid or ask of the last tick, matching the offer side, and raises priceSet.
     * Without a resolvable instrument it returns 0.0001, and without a last tick it returns the
     * instrument's pip value; both cases clear priceSet, so isPriceSet reports that the price did
     * not come from a tick.
     */
    private double getInitialPrice() {
        Instrument instrument = getInstrument();
        if(instrument == null) {
            setPriceSet(false);
            return 0.0001; // return default price
        }

        ITick tick = FeedDataProvider.getDefaultInstance().getLastTick(instrument);
        if(tick == null) {
            setPriceSet(false);
            return instrument.getPipValue(); // return default price
        }

        setPriceSet(true);

        return getOfferSide() == OfferSide.BID ? tick.getBid() : tick.getAsk();
    }

    /**
     * Formats with the instrument's tick scale, falling back to 5 digits when the instrument
     * cannot be resolved; a null price gives an empty string.
     */
    private String getFormattedPrice(BigDecimal price) {
        if(price == null) {
            return "";
        }
        Instrument instrument = getInstrument();
        int tickScale = instrument != null ? instrument.getTickScale()  : 5;
        return FormattedPriceUtil.getPriceFormat(tickScale).format(price);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BigDecimal getSelectedPrice() {
        return selectedPrice;
    }

    public void setSelectedPrice(BigDecimal selectedPrice) {
        this.selectedPrice = selectedPrice;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores the given map itself, not a copy.
     */
    public void setHandlerRects(Map<HandlerRectType, Rectangle> rects) {
        if (rects != null) {
            this.handlerRects = rects;
        } else {
            this.handlerRects = Collections.emptyMap();
        }
    }

    public Map<HandlerRectType, Rectangle> getHandlerRects() {
        return handlerRects;
    }

    /**
     * Symbol alerts print the stored instrument, the localized offer side and condition, and the
     * price. Chart alerts print the chart name, the offer side, the first indicator name when one
     * is set, the condition, and then the second indicator name or the price.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(chartId == -1) {
            sb.append(instrument);
            sb.append(" ");
            // The offer side's string form serves as the localization key.
            sb.append(LocalizationManager.getText("" + offerSide));
            sb.append(" ");
            sb.append(LocalizationManager.getText(condition.getLocalizationKey()));
            sb.append(" ");
            sb.append(getFormattedPrice());
        } else {
            sb.append(getChartName());
            sb.append(" ");
            sb.append(getOfferSide());
            if (firstIndicatorId != -1) {
                sb.append(" ");
                sb.append(getFirstIndicatorName());
            }
            sb.append(" ");
            sb.append(LocalizationManager.getText(condition.getLocalizationKey()));
            sb.append(" ");
            if(secondIndicatorId != -1) {
                sb.append(getSecondIndicatorName());
            } else {
                sb.append(getFormattedPrice());
            }
        }
        return sb.toString();
    }

    /**
     * Registers itself as localizable when constructed; localizeFormat rebuilds DISTANCE_FORMAT
     * from the manager's current number format.
     */
    private static class DistanceFormatter implements INumberFormatLocalizable {

        public DistanceFormatter() {
            JLocalizableNumberFormatManager.add(this);
        }

        @Override
        public void localizeFormat() {
            DISTANCE_FORMAT = JLocalizableNumberFormatManager.getNumberFormat().getDecimalFormatInstance();
            DISTANCE_FORMAT.setGroupingUsed(false);
            DISTANCE_FORMAT.setMaximumFractionDigits(1);
        }

    }

}
