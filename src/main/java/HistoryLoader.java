/*
 * Loads historical bars and ticks from the platform history service and reports them through
 * listener callbacks. The public requestHistory overloads split a request into an ask load, a bid
 * load or both, each filling one shared BarsCollector that notifies the caller once complete. Each
 * side builds a bars-count or date-range request, and loadHistorySafe routes it by periodicity to
 * the time, tick or range bar loader. Failures thrown while starting a load are retried in
 * loadHistorySafe, and failures reported back through loadingFinished are retried in
 * retryFailedLoad; both draw on the request's own retry count. requestTicks reads raw ticks over a
 * clamped range and has no retry.
 */
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IHistory;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingDataListener;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HistoryLoader {

    /**
     * Debug output for load progress, retries and failures goes through this logger.
     */
    private static final Logger _log = LoggerFactory.getLogger(Connector.class);

    /**
     * Source of the history service; when it is null every bar or tick request reports an empty
     * list as success instead of loading anything.
     */
    private final IContext _context;

    //region Constructor

    public HistoryLoader(IContext context) {
        _context = context;
    }

    //endregion

    //region API

    public void requestHistory(
            final Instrument instrument,
            final TimeFrame timeFrame,
            final GetQuotesMethod quotesMethod,
            int barsCount,
            long date,
            final IBarsCollectorListener listener) {

        // Loads barsCount bars counting back from date for the sides quotesMethod selects: ASK
        // gives asks only, BID bids only, and LAST both. A failure on each side is forwarded
        // separately, so the caller's listener can receive onError twice.
        boolean needAsks = quotesMethod != GetQuotesMethod.BID;
        boolean needBids = quotesMethod != GetQuotesMethod.ASK;

        // The collector is told which sides to expect; its isCompleted check decides which side's
        // callback notifies the caller.
        final BarsCollector barsCollector = new BarsCollector(needAsks, needBids);
        // Each side's callback stores its bars and then checks completion, so the order in which
        // the ask and bid results come back does not matter.
        if(needAsks) requestHistory(instrument, timeFrame, OfferSide.ASK, barsCount, date, new IBarsListener() {
            @Override
            public void onBars(List<Bar> bars) {
                barsCollector.setAskBars(bars);
                if(barsCollector.isCompleted()) listener.onCompleted(barsCollector);
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(exception);
            }
        });

        if(needBids) requestHistory(instrument, timeFrame, OfferSide.BID, barsCount, date, new IBarsListener() {
            @Override
            public void onBars(List<Bar> bars) {
                barsCollector.setBidBars(bars);
                if(barsCollector.isCompleted()) listener.onCompleted(barsCollector);
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(exception);
            }
        });
    }

    /**
     * Same side split as the bars-count overload, but each side loads the bars between from and
     * to.
     */
    public void requestHistory(
            final Instrument instrument,
            final TimeFrame timeFrame,
            final GetQuotesMethod quotesMethod,
            long from,
            long to,
            final IBarsCollectorListener listener) {

        boolean needAsks = quotesMethod != GetQuotesMethod.BID;
        boolean needBids = quotesMethod != GetQuotesMethod.ASK;

        final BarsCollector barsCollector = new BarsCollector(needAsks, needBids);
        if(needAsks) requestHistory(instrument, timeFrame, OfferSide.ASK, from, to, new IBarsListener() {
            @Override
            public void onBars(List<Bar> bars) {
                barsCollector.setAskBars(bars);
                if(barsCollector.isCompleted()) listener.onCompleted(barsCollector);
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(exception);
            }
        });

        if(needBids) requestHistory(instrument, timeFrame, OfferSide.BID, from, to, new IBarsListener() {
            @Override
            public void onBars(List<Bar> bars) {
                barsCollector.setBidBars(bars);
                if(barsCollector.isCompleted()) listener.onCompleted(barsCollector);
            }

            @Override
            public void onError(Exception exception) {
                listener.onError(exception);
            }
        });
    }

    /**
     * Builds a date-range request for one side. For frames where isNtb is false, both ends are
     * snapped to the start of the bar containing them with getBarStart; for isNtb frames the given
     * times are kept as they are.
     */
    private void requestHistory(
            Instrument instrument,
            TimeFrame timeFrame,
            OfferSide side,
            long from,
            long to,
            IBarsListener listener) {

        // Any exception, including one from getBarStart, goes to the listener instead of being
        // thrown to the caller.
        try {

            ArrayList<Bar> bars = new ArrayList<>();
            // Without a context there is no history service, so an empty list is reported as a
            // successful result.
            if (_context == null) {
                listener.onBars(bars);
                return;
            }

            IHistory history = _context.getHistory();
            DateRangeHistoryRequest request = new DateRangeHistoryRequest();
            request.setHistory(history);
            request.setInstrument(instrument);
            request.setTimeFrame(timeFrame);
            request.setSide(side);
            request.setStartDate(timeFrame.isNtb()
                    ? from
                    : history.getBarStart(timeFrame.toPeriod(), from));

            request.setEndDate(timeFrame.isNtb()
                    ? to
                    : history.getBarStart(timeFrame.toPeriod(), to));

            // The listener travels with the request, so the loaders and both retry paths can
            // report back without extra parameters.
            request.setListener(listener);
            loadHistorySafe(request);
        }
        catch (Exception exception) {
            listener.onError(exception);
        }
    }

    /**
     * Builds a request for barsCount bars ending at date for one side; the date is not snapped
     * here, and only the time-bar loader normalizes it.
     */
    private void requestHistory(
            Instrument instrument,
            TimeFrame timeFrame,
            OfferSide side,
            int barsCount,
            long date,
            IBarsListener listener) {

        try {

            // Same empty-result shortcut as the date-range variant when there is no context.
            if(_context == null) {
                listener.onBars(new ArrayList<Bar>());
                return;
            }

            BarsCountHistoryRequest request = new BarsCountHistoryRequest();
            request.setHistory(_context.getHistory());
            request.setInstrument(instrument);
            request.setTimeFrame(timeFrame);
            request.setSide(side);
            request.setBarsCount(barsCount);
            request.setDate(date);
            request.setListener(listener);
            loadHistorySafe(request);
        }
        catch (Exception exception) {
            listener.onError(exception);
        }
    }

    /**
     * Starts the loader that matches the request's periodicity and form, looping while a
     * JFException is thrown and nextRetry still allows another attempt. It only covers failures
     * thrown while starting a load; a load that reports failure through loadingFinished comes back
     * here through retryFailedLoad.
     */
    private void loadHistorySafe(HistoryRequest request) {

        boolean isCompleted = false;
        while(!isCompleted){
            try {
                // TICK and RANGE frames read tailored feeds; every other periodicity reads
                // ordinary time bars.
                switch (request.getTimeFrame().getPeriodicity()) {

                    case TICK:
                        // A request is either a bars-count or a date-range request; anything that
                        // is not bars-count is cast to date-range.
                        if ((BarsCountHistoryRequest.class.isInstance(request)))
                            loadTickBarsAsync((BarsCountHistoryRequest)request);
                        else
                            loadTickBarsAsync((DateRangeHistoryRequest)request);
                        break;
                    case RANGE:
                        if ((BarsCountHistoryRequest.class.isInstance(request)))
                            loadRangeBarsAsync((BarsCountHistoryRequest)request);
                        else
                            loadRangeBarsAsync((DateRangeHistoryRequest)request);
                        break;
                    default:
                        if ((BarsCountHistoryRequest.class.isInstance(request)))
                            loadTimeBarsAsync((BarsCountHistoryRequest)request);
                        else
                            loadTimeBarsAsync((DateRangeHistoryRequest)request);
                }

                // Reached only when the loader call returned without throwing; the bars themselves
                // still arrive through the loader's listener.
                isCompleted = true;
            }
            catch (JFException e) {
                // While nextRetry allows another attempt, the loop repeats the whole dispatch with
                // the same request; otherwise the JFException goes to the listener and the loop
                // ends.
                if(request.nextRetry()){
                    _log.debug(String.format("History request failed, retrying %d: %s ", request.getRetriesCount(), e.getMessage()));
                } else {
                    _log.debug("History request failed: " + e.getMessage());
                    request.getListener().onError(e);
                    isCompleted = true;
                }
            }
            catch (Exception e) {
                // Any other exception is not retried and is reported straight away.
                request.getListener().onError(e);
                isCompleted = true;
            }
        }
    }

    /**
     * Passes a request whose load reported failure back to the retry loop while retries remain,
     * else reports the failure to its listener.
     */
    private void retryFailedLoad(HistoryRequest request) {
        // The retry count lives on the request, so a failure reported here and a failure thrown in
        // loadHistorySafe use up the same allowance.
        if (request.nextRetry()) {
            _log.debug("Load failed. Retrying...");
            loadHistorySafe(request);
        } else {
            _log.debug("History load failed");
            // The loading callback gives no cause, so a new generic exception is reported once
            // retries are used up.
            request.getListener().onError(new Exception("History load failed"));
        }
    }

    /**
     * Reads barsCount time bars ending at the request date, clamped to no later than the start of
     * the last completed bar (shift 1). On success the still-forming bar is appended if it is
     * newer and the list goes to the listener; on failure the request goes to retryFailedLoad.
     */
    private void loadTimeBarsAsync(final BarsCountHistoryRequest request) throws Exception {

        final IHistory history = request.getHistory();
        // Example with hourly bars: a date of 14:37 snaps to 14:00, and if the last completed bar
        // began at 13:00 the end becomes 13:00.
        long normalizedDate = history.getBarStart(request.getPeriod(), request.getDate());
        IBar lastFormedBar = history.getBar(request.getInstrument(), request.getPeriod(), request.getSide(), 1);
        // With no completed bar the snapped date is used as it is.
        if (lastFormedBar != null) {
            long currentBarTime = history.getBarStart(request.getPeriod(), lastFormedBar.getTime());
            if (normalizedDate > currentBarTime)
                normalizedDate = currentBarTime;
        }

        // Filled by newBar and read in loadingFinished; final so both anonymous listeners can
        // share it.
        final ArrayList<Bar> bars = new ArrayList<>();
        bars.ensureCapacity(100);
        _log.debug(String.format("Loading bars... %s (end date: %d)", request, normalizedDate));

        history.readBars(
                request.getInstrument(),
                request.getPeriod(), request.getSide(),
                Filter.NO_FILTER,
                request.getBarsCount(),
                normalizedDate,
                10,
                new LoadingDataListener()
                {
                    @Override public void newTick(Instrument i, long t, double ask, double bid, double aV, double bV) {}
                    @Override public void newBar(Instrument i, Period p, OfferSide s, long t, double o, double c, double l, double h, double aV) {
                        // The callback supplies open, close, low, high, while Bar takes open,
                        // high, low, close, so the arguments are reordered here.
                        bars.add(new Bar(t,o,h,l,c,aV));
                    }
                },
                new LoadingProgressListener() {
                    @Override
                    public boolean stopJob() {
                        // Never asks the platform to stop the job early.
                        return false;
                    }

                    @Override
                    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                    @Override
                    public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                        if (success) {
                            try {
                                // Shift 0 is the bar still forming; it is appended only when it is
                                // later than the last loaded bar, so a list that already ends with
                                // it gets no duplicate, and an empty list gets nothing.
                                IBar currentBar = history.getBar(request.getInstrument(), request.getPeriod(), request.getSide(), 0);
                                if(currentBar != null && bars != null && bars.size() > 0) {
                                    Bar lastBar = bars.get(bars.size() - 1);
                                    if(lastBar.getTime() < currentBar.getTime())
                                        bars.add(new Bar(currentBar));
                                }
                            }
                            catch (Exception ex) {
                                // A failure while fetching the forming bar is only logged; the
                                // bars already loaded are still delivered.
                                _log.debug(ex.toString());
                            }

                            request.getListener().onBars(bars);
                        }
                        else {
                            // A load that reports failure is not delivered; it is retried while
                            // the request allows.
                            retryFailedLoad(request);
                        }
                    }
                }
        );
    }

    /**
     * Reads time bars between two dates, with the end clamped to the last completed bar, which
     * also replaces a non-positive end.
     */
    private void loadTimeBarsAsync(final DateRangeHistoryRequest request) throws Exception {

        final IHistory history = request.getHistory();
        long endDate = request.getEndDate();
        IBar lastFormedBar = history.getBar(request.getInstrument(), request.getPeriod(), request.getSide(), 1);
        if (lastFormedBar != null) {
            long lastBarTime = history.getBarStart(request.getPeriod(), lastFormedBar.getTime());
            // Example: an end of 0, or any end after the last completed bar's start of 13:00,
            // becomes 13:00; with no completed bar the end stays as given, even when it is
            // non-positive.
            if (endDate <= 0 || endDate > lastBarTime) {
                endDate = lastBarTime;
            }
        }

        long startDate = request.getStartDate();
        // If clamping moved the end before the start, the start moves to the bar before the end,
        // so a short range is still read; e.g. for hourly bars a start of 15:00 with the end
        // clamped to 13:00 becomes 12:00.
        if (startDate > endDate) {
            startDate = history.getPreviousBarStart(request.getPeriod(), endDate);
        }

        final ArrayList<Bar> bars = new ArrayList<>();
        bars.ensureCapacity(100);
        _log.debug(String.format("Loading bars... %s (start date: %d, end date: %d)", request, startDate, endDate));

        history.readBars(
                request.getInstrument(),
                request.getPeriod(), request.getSide(),
                startDate,
                endDate,
                new LoadingDataListener()
                {
                    @Override public void newTick(Instrument i, long t, double ask, double bid, double aV, double bV) {}
                    @Override public void newBar(Instrument i, Period p, OfferSide s, long t, double o, double c, double l, double h, double aV) {
                        // Same reordering as the bars-count loader: Bar takes open, high, low,
                        // close.
                        bars.add(new Bar(t,o,h,l,c,aV));
                    }
                },
                new LoadingProgressListener() {
                    @Override
                    public boolean stopJob() {
                        return false;
                    }

                    @Override
                    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                    @Override
                    public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                        if (success) {
                            try {
                                // Same forming-bar top-up as the bars-count loader, without the
                                // redundant null check on the list.
                                IBar currentBar = history.getBar(request.getInstrument(), request.getPeriod(), request.getSide(), 0);
                                if(currentBar != null && bars.size() > 0) {
                                    Bar lastBar = bars.get(bars.size() - 1);
                                    if(lastBar.getTime() < currentBar.getTime())
                                        bars.add(new Bar(currentBar));
                                }
                            }
                            catch (Exception ex) {
                                _log.debug(ex.toString());
                            }

                            request.getListener().onBars(bars);
                        }
                        else {
                            retryFailedLoad(request);
                        }
                    }
                }
        );
    }

    /**
     * Reads barsCount tick bars ending at the earlier of the last tick time and the last completed
     * tick bar's time; the request's date plays no part here.
     */
    private void loadTickBarsAsync(final BarsCountHistoryRequest request) throws Exception {

        final IHistory history = request.getHistory();

        final int interval = request.getTimeFrame().getInterval();
        // The frame interval selects the tick-bar size used by the feed descriptor.
        TickBarSize size = TickBarSize.valueOf(interval);
        final ITailoredFeedDescriptor<ITickBar> feedDescriptor = (ITailoredFeedDescriptor) new TickBarFeedDescriptor(request.getInstrument(), size, request.getSide());
        long normalizedDate = history.getTimeOfLastTick(request.getInstrument());
        // Shift 1 on the tailored feed gives the last completed tick bar, cast to IBar to read its
        // time.
        IBar lastBar = (IBar)history.getFeedData(feedDescriptor, 1);
        if(lastBar != null && normalizedDate > lastBar.getTime())
            normalizedDate = lastBar.getTime();

        final ArrayList<Bar> bars = new ArrayList<>();
        bars.ensureCapacity(100);
        _log.debug(String.format("Loading bars... %s (end date: %d)", request, normalizedDate));


        history.readFeedData(
                feedDescriptor,
                request.getBarsCount(),
                normalizedDate,
                10,
                new ITailoredFeedListener<ITickBar>() {
                    public void onFeedData(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBar bar) {
                        // Tick bars already supply open, high, low, close in Bar's order, so no
                        // reordering is needed.
                        bars.add(new Bar(bar.getTime(),bar.getOpen(),bar.getHigh(),bar.getLow(),bar.getClose(),bar.getVolume()));
                    }
                },
                new LoadingProgressListener() {
                    @Override
                    public boolean stopJob() {
                        return false;
                    }

                    @Override
                    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                    @Override
                    public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                        if (success) {
                            try {
                                // Shift 0 on the feed is the forming tick bar, appended only when
                                // it is newer than the last loaded one.
                                IBar currentBar = (IBar)history.getFeedData(feedDescriptor, 0);
                                if(currentBar != null && bars != null && bars.size() > 0) {
                                    Bar lastBar = bars.get(bars.size() - 1);
                                    if(lastBar.getTime() < currentBar.getTime())
                                        bars.add(new Bar(currentBar));
                                }
                            }
                            catch (Exception ex) {
                                _log.debug(ex.toString());
                            }

                            request.getListener().onBars(bars);
                        }
                        else {
                            retryFailedLoad(request);
                        }
                    }
                });
    }

    /**
     * Reads tick bars between the request's start and end for one side, adjusting both ends before
     * the read.
     */
    private void loadTickBarsAsync(final DateRangeHistoryRequest request) throws Exception {

        final IHistory history = request.getHistory();
        final int interval = request.getTimeFrame().getInterval();
        TickBarSize size = TickBarSize.valueOf(interval);
        final ITailoredFeedDescriptor<ITickBar> feedDescriptor = (ITailoredFeedDescriptor) new TickBarFeedDescriptor(request.getInstrument(), size, request.getSide());
        long endDate = request.getEndDate();
        IBar lastBar = (IBar)history.getFeedData(feedDescriptor, 1);
        // An end that is non-positive or after the last completed bar becomes that bar's time;
        // with no such bar, a non-positive end becomes the current time. E.g. end 0 with the last
        // bar at 1000 gives 1000, and end 0 with no bar gives now.
        if(lastBar != null && (endDate <=0 || endDate > lastBar.getTime()))
            endDate = lastBar.getTime();
        else if(endDate <=0)
            endDate = new Date().getTime();

        long startDate = request.getStartDate();
        // When the start lies after the end, it moves to the time of the bar two back, or, with
        // none, to one daily period's interval before the end.
        if (startDate > endDate) {
            IBar prevBar = (IBar)history.getFeedData(feedDescriptor, 2);
            if(prevBar != null)
                startDate = prevBar.getTime();
            else
                startDate = endDate - (Period.DAILY.getInterval());
        }

        final ArrayList<Bar> bars = new ArrayList<>();
        bars.ensureCapacity(100);
        _log.debug(String.format("Loading bars... %s (end date: %d)", request, endDate));

        history.readFeedData(
                feedDescriptor,
                startDate,
                endDate,
                new ITailoredFeedListener<ITickBar>() {
                    public void onFeedData(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBar bar) {
                        bars.add(new Bar(bar.getTime(),bar.getOpen(),bar.getHigh(),bar.getLow(),bar.getClose(),bar.getVolume()));
                    }
                },
                new LoadingProgressListener() {
                    @Override
                    public boolean stopJob() {
                        return false;
                    }

                    @Override
                    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                    @Override
                    public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                        if (success) {
                            try {
                                // Same forming-bar top-up and delivery as the other tailored-feed
                                // loaders.
                                IBar currentBar = (IBar)history.getFeedData(feedDescriptor, 0);
                                if(currentBar != null && bars != null && bars.size() > 0) {
                                    Bar lastBar = bars.get(bars.size() - 1);
                                    if(lastBar.getTime() < currentBar.getTime())
                                        bars.add(new Bar(currentBar));
                                }
                            }
                            catch (Exception ex) {
                                _log.debug(ex.toString());
                            }

                            request.getListener().onBars(bars);
                        }
                        else {
                            retryFailedLoad(request);
                        }
                    }
                });

    }

    /**
     * Same as the tick-bar bars-count loader, but reads range bars whose price range the frame
     * interval selects.
     */
    private void loadRangeBarsAsync(final BarsCountHistoryRequest request) throws Exception {

        final IHistory history = request.getHistory();

        int interval = request.getTimeFrame().getInterval();
        PriceRange range = PriceRange.valueOf(interval);
        final ITailoredFeedDescriptor<IRangeBar> feedDescriptor = (ITailoredFeedDescriptor) new RangeBarFeedDescriptor(request.getInstrument(), range, request.getSide());
        // The end is the earlier of the last tick time and the last completed range bar's time.
        long normalizedDate = history.getTimeOfLastTick(request.getInstrument());
        IBar lastBar = (IBar)history.getFeedData(feedDescriptor, 1);
        if(lastBar != null && normalizedDate > lastBar.getTime())
            normalizedDate = lastBar.getTime();

        final ArrayList<Bar> bars = new ArrayList<>();
        bars.ensureCapacity(100);
        _log.debug(String.format("Loading bars... %s (end date: %d)", request, normalizedDate));

        history.readFeedData(
                feedDescriptor,
                request.getBarsCount(),
                normalizedDate,
                10,
                new ITailoredFeedListener<IRangeBar>() {
                    public void onFeedData(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IRangeBar bar) {
                        bars.add(new Bar(bar.getTime(),bar.getOpen(),bar.getHigh(),bar.getLow(),bar.getClose(),bar.getVolume()));
                    }
                },
                new LoadingProgressListener() {
                    @Override
                    public boolean stopJob() {
                        return false;
                    }

                    @Override
                    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                    @Override
                    public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                        if (success) {
                            try {
                                IBar currentBar = (IBar)history.getFeedData(feedDescriptor, 0);
                                if(currentBar != null && bars != null && bars.size() > 0) {
                                    Bar lastBar = bars.get(bars.size() - 1);
                                    if(lastBar.getTime() < currentBar.getTime())
                                        bars.add(new Bar(currentBar));
                                }
                            }
                            catch (Exception ex) {
                                _log.debug(ex.toString());
                            }

                            request.getListener().onBars(bars);
                        }
                        else {
                            retryFailedLoad(request);
                        }
                    }
                });
    }

    private void loadRangeBarsAsync(final DateRangeHistoryRequest request) throws Exception {

        final IHistory history = request.getHistory();
        final int interval = request.getTimeFrame().getInterval();
        PriceRange range = PriceRange.valueOf(interval);
        final ITailoredFeedDescriptor<IRangeBar> feedDescriptor = (ITailoredFeedDescriptor) new RangeBarFeedDescriptor (request.getInstrument(), range, request.getSide());
        // As in the tick-bar version, a non-positive end date falls back to the last completed
        // bar, or to the current time when there is none.
        long endDate = request.getEndDate();
        IBar lastBar = (IBar)history.getFeedData(feedDescriptor, 1);
        if(lastBar != null && (endDate <=0 || endDate > lastBar.getTime()))
            endDate = lastBar.getTime();
        else if(endDate <=0)
            endDate = new Date().getTime();

        long startDate = request.getStartDate();
        // Same start fallback as the tick-bar date-range loader: the bar two back, else one daily
        // interval before the end.
        if (startDate > endDate) {
            IBar prevBar = (IBar)history.getFeedData(feedDescriptor, 2);
            if(prevBar != null)
                startDate = prevBar.getTime();
            else
                startDate = endDate - Period.DAILY.getInterval();
        }

        final ArrayList<Bar> bars = new ArrayList<>();
        bars.ensureCapacity(100);
        _log.debug(String.format("Loading bars... %s (end date: %d)", request, endDate));

        history.readFeedData(
                feedDescriptor,
                startDate,
                endDate,
                new ITailoredFeedListener<IRangeBar>() {
                    public void onFeedData(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IRangeBar bar) {
                        bars.add(new Bar(bar.getTime(),bar.getOpen(),bar.getHigh(),bar.getLow(),bar.getClose(),bar.getVolume()));
                    }
                },
                new LoadingProgressListener() {
                    @Override
                    public boolean stopJob() {
                        return false;
                    }

                    @Override
                    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                    @Override
                    public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                        if (success) {
                            try {
                                // The forming range bar is appended only when it is newer than the
                                // last one read.
                                IBar currentBar = (IBar)history.getFeedData(feedDescriptor, 0);
                                if(currentBar != null && bars != null && bars.size() > 0) {
                                    Bar lastBar = bars.get(bars.size() - 1);
                                    if(lastBar.getTime() < currentBar.getTime())
                                        bars.add(new Bar(currentBar));
                                }
                            }
                            catch (Exception ex) {
                                _log.debug(ex.toString());
                            }

                            request.getListener().onBars(bars);
                        }
                        else {
                            retryFailedLoad(request);
                        }
                    }
                });

    }

    /**
     * Reads raw ticks between from and to and hands them to the listener in one list when loading
     * finishes. Only exceptions thrown while starting the read reach onError.
     */
    public void requestTicks(Instrument instrument, long from, long to, final ITicksListener listener) {

        try {

            final ArrayList<Tick> ticks = new ArrayList<>();
            if (_context == null) {
                listener.onTicks(ticks);
                return;
            }

            IHistory history = _context.getHistory();
            long lastTickTime = history.getTimeOfLastTick(instrument);
            // With a known last tick, a non-positive end or one past that tick becomes its time;
            // otherwise only an end of exactly 0 becomes the current time, so a negative end with
            // no last tick stays negative.
            if (lastTickTime >0 &&(to <= 0 || to > lastTickTime))
                to = lastTickTime;
            else if(to ==0)
                to = new Date().getTime();

            _log.debug(String.format("Loading ticks... %s (start date: %d, end date: %d)", instrument, from, to));

            ticks.ensureCapacity(10000);
            _context.getHistory().readTicks(instrument, from, to, new LoadingDataListener()
            {
                @Override public void newTick(Instrument i, long t, double ask, double bid, double aV, double bV) {
                    // The callback supplies ask, bid, ask volume, bid volume, while Tick takes
                    // ask, ask volume, bid, bid volume, so the arguments are reordered.
                    ticks.add(new Tick(t, ask, aV, bid,bV));}
                @Override public void newBar(Instrument i, Period p, OfferSide s, long t, double o, double c, double l, double h, double aV) {}
            },
            new LoadingProgressListener() {
                @Override
                public boolean stopJob() {
                    return false;
                }

                @Override
                public void dataLoaded(long startTime, long endTime, long currentTime, String information) {}
                @Override
                public void loadingFinished(boolean success, long startTime, long endTime, long currentTime) {
                    // Ticks are delivered whether or not loading succeeded, with whatever arrived;
                    // unlike the bar loaders there is no retry.
                    listener.onTicks(ticks);
                }
            });
        }
        catch (Exception ex) {
            listener.onError(ex);
        }
    }

    //endregion
}
