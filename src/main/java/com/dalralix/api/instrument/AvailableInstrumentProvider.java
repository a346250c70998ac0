/*
 * Keeps one process-wide registry of the allowed instruments, instrument groups, exotic and US CFD
 * instrument sets, markets and per-instrument info receipt flags, and converts between instrument
 * and feed representations. The registry is filled from the "allowedInstruments" setting. init
 * parses that JSON and hands every collection to Instrumentarium.parseAuthInfo to refill.
 * authorized then sends one market request for the market short names, and updateMarketInfo merges
 * the replies into the existing MarketInfo entries. The feed conversion methods map each concrete
 * tailored info or descriptor type to its counterpart, and stringToFeedInfo rebuilds a FeedInfo
 * from key=value text.
 */
package com.dalralix.api.instrument;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.FeedInfo;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IFeedInfo;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedInfo;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedInfo;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedInfo;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedInfo;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedInfo;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedInfo;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedInfo;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.api.MarketRequestMessage;
import com.dalralix.dds3.transport.msg.api.MarketResponseMessage;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvailableInstrumentProvider implements IFinancialInstrumentProvider {
    private final static Logger LOGGER = LoggerFactory.getLogger(AvailableInstrumentProvider.class);
    private final static long RESPONSE_TIMEOUT_SEC = 20;

    /**
     * The single shared instance; the constructor is private, so all callers, including
     * stringToFeedInfo, use this object.
     */
    public final static AvailableInstrumentProvider INSTANCE = new AvailableInstrumentProvider();
    /**
     * Name of the settings property whose value is the JSON text read by init.
     */
    private final static String INSTRUMENTS = "allowedInstruments";

    /**
     * Keyed by the instrument's string name; getInstrument, getInstruments, isAvailable and
     * addAvailableInstrument lock on this map itself while reading or writing it.
     */
    private final Map<String, Instrument> availableInstruments = new HashMap<String, Instrument>();    
    /**
     * Group objects are kept across init calls and only emptied in place, so references already
     * handed out by getGroup stay the same objects.
     */
    private final Map<String, IInstrumentGroup> availableGroups = new HashMap<String, IInstrumentGroup>();
    private final Set<Instrument> exoticInstruments = new HashSet<Instrument>();
    private final Set<Instrument> usCfdInstruments = new HashSet<Instrument>();
    /**
     * Keyed by market short name; updateMarketInfo looks up entries here and does not create them,
     * and authorized sends these keys in its request.
     */
    private Map<String, MarketInfo> markets = new ConcurrentHashMap<>();
    /**
     * Becomes true only when the market request is sent successfully, so a failed send is tried
     * again on the next authorized call.
     */
    private boolean initialized = false;
    /**
     * Records the instruments whose info has arrived; it is wrapped as a synchronized set and is
     * also passed to parseAuthInfo during init.
     */
    private Set<Instrument> receivedInstrumentInfo = Collections.synchronizedSet(new HashSet<>());

    private AvailableInstrumentProvider() {
    };

    @Override
    public void init(Properties settings) {
        // Null or empty settings return before anything is cleared, so the registry keeps whatever
        // an earlier init loaded.
        if (settings == null || settings.isEmpty()) {
            LOGGER.warn("AUTH settings are empty. Initialization AvailableInstrumentProvider failed.");
            return;
        }
        
        JSONObject instrumentsJson = null;
        String instrumentsAsString = settings.getProperty(INSTRUMENTS);
        // A missing or empty property leaves instrumentsJson null. A parse error is only logged
        // and also leaves it null. In both cases parseAuthInfo still runs with null.
        if (!ObjectUtils.isNullOrEmpty(instrumentsAsString)) {
        	try {
        		instrumentsJson = new JSONObject(instrumentsAsString, false);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        
        // The instrument sets and the groups' contents are emptied before parseAuthInfo refills
        // them, so instruments dropped from the new settings do not linger. The cast assumes every
        // stored group is an InstrumentGroup; any other implementation would throw
        // ClassCastException here.
        availableInstruments.clear();
        exoticInstruments.clear();
        usCfdInstruments.clear();
        for (IInstrumentGroup group : availableGroups.values()) {
            ((InstrumentGroup) group).clearInstruments();
        }
        Instrumentarium.parseAuthInfo(instrumentsJson, availableInstruments, availableGroups, exoticInstruments, markets, usCfdInstruments, receivedInstrumentInfo);
    }
    
    @Override
    public void authorized(ITransportClient transportClient) {
        // Sends at most one successful request; sendMessageNaive's boolean result becomes the
        // flag, so repeated authorizations after success do nothing.
        if (!initialized) {
            MarketRequestMessage marketRequest = new MarketRequestMessage();
            marketRequest.setMarketShortNames(getMarkets().keySet());
            initialized = transportClient.sendMessageNaive(marketRequest);
        }
    }
    
	@Override
	public void updateMarketInfo(MarketResponseMessage msg) {
		// Each market in the response must already be a key in markets, because the looked-up
		// MarketInfo is used without a null check.
		for (com.dalralix.dds3.transport.msg.api.MarketInfo mi : msg.getMarkets().values()) {
			MarketInfo marketInfo = markets.get(mi.getShortName());
			marketInfo.addInfo(mi);
		}
	}
	
    /**
     * Looks up by string name without locking the map, and logs a miss only at trace level, unlike
     * getInstrument, which warns.
     */
    @Deprecated
    @Override
    public IFinancialInstrument getFinancialInstrument(String instrument) {
        IFinancialInstrument financialInstrument = availableInstruments.get(instrument);
        if (financialInstrument == null) {
            LOGGER.trace(String.format("IFinancialInstrument with name \"%s\" is not registered by AvailableInstrumentProvider.", instrument));
        }
        return financialInstrument;
    }
    
    @Override
    public IFinancialInstrument getFinancialInstrument(Instrument instrument) {
        return instrument;
    }
    
    @Override
    public Instrument getInstrument(String instrumentAsString) {
        Instrument instrument = null;
        
        synchronized (availableInstruments) {
            instrument = availableInstruments.get(instrumentAsString);
        }
        
        if (instrument == null) {
            LOGGER.warn(String.format("Instrument with name \"%s\" is not registered by AvailableInstrumentProvider.", instrumentAsString));
        }
        return instrument;
    }

    @Override    
    public Instrument getInstrument(IFinancialInstrument financialInstrument) {
        return (Instrument) financialInstrument;
    }
    
    @Override    
    public Set<IFinancialInstrument> getFinancialInstruments() {
        // Returns a new set, so callers may change it without touching the registry; this copy is
        // made without taking the map's lock.
        return new HashSet<IFinancialInstrument>(availableInstruments.values());
    }
    
    @Override
    public Set<Instrument> getInstruments() {
        // The copy is filled under the lock, so callers get a consistent snapshot they can iterate
        // freely.
        Set<Instrument> copyOfInstruments = new HashSet<Instrument>();
        
        synchronized (availableInstruments) {
            copyOfInstruments.addAll(availableInstruments.values());
        }
        
        return copyOfInstruments;
    }
    
    @Override
    public boolean isAvailable(Instrument instrument) {
        synchronized (availableInstruments) {
            // An empty registry, for example before init has loaded anything, treats every
            // instrument as available.
            if (availableInstruments.isEmpty()) {
                return true;
            }
            
            // Matching relies on instrument.toString() producing the same name used as the map
            // key.
            return availableInstruments.containsKey(instrument.toString());
        }
    }

    @Override
    public IFinancialInstrument[] convertToFinancialInstrumentArray(Instrument[] instruments) {
        // Element-by-element copy into a new array of the wider type; a null element stays null.
        IFinancialInstrument[] financialInstruments = new IFinancialInstrument[instruments.length];
        for (int i = 0; i < instruments.length; i++) {
            financialInstruments[i] = instruments[i];
        }
        return financialInstruments;
    }

    @Override
    public IInstrumentGroup getGroup(String groupName) {
        // Unknown group names are logged as warnings and yield null.
        IInstrumentGroup group = availableGroups.get(groupName);
        if (group == null) {
            LOGGER.warn(String.format("IInstrumentGroup with name \"%s\" is not registered by AvailableInstrumentProvider.", groupName));
        }
        return group;
    }
    
    @Override
    public Set<IInstrumentGroup> getGroups() {
        return new HashSet<IInstrumentGroup>(availableGroups.values());
    }

    /**
     * Keys are instrument names. Names that Instrument.fromString cannot resolve are skipped
     * silently. The leverage is stored through Instrumentarium, not in this class's maps. A null
     * or empty map does nothing.
     */
    public void updateInstrumentLeverages(Map<String, Integer> instrumentLeverages) {
        if (!ObjectUtils.isNullOrEmpty(instrumentLeverages)) {
            for (Map.Entry<String, Integer> instrumentLeverage : instrumentLeverages.entrySet()) {
                Instrument instrument = Instrument.fromString(instrumentLeverage.getKey());
                if (instrument != null) {
                    Instrumentarium.setLeverage(instrument, instrumentLeverage.getValue().doubleValue());
                }
            }
        }
    }

    /**
     * Returns the live set that init clears and refills, not a copy.
     */
    public Set<Instrument> getExoticInstruments() {
        return exoticInstruments;
    }
    
    /**
     * Returns the live set that init clears and refills, not a copy.
     */
    public Set<Instrument> getUsCfdInstruments() {
        return usCfdInstruments;
    }
    
    /**
     * Returns the live concurrent map; callers see and cause changes directly.
     */
    public Map<String, MarketInfo> getMarkets() {
    	return markets;
	}

	/**
	 * Tells whether instrumentInfoReceived has recorded this instrument since the last
	 * clearInstrumentInfoReceived.
	 */
	public boolean hasInstrumentInfo(Instrument instrument) {
		return receivedInstrumentInfo.contains(instrument);
    }
    
    public void instrumentInfoReceived(Instrument instrument) {
		receivedInstrumentInfo.add(instrument);
    }
	
	public void clearInstrumentInfoReceived() {
		receivedInstrumentInfo.clear();
	}

    public void addAvailableInstrument(String instrumentStr) {
        // A null name is ignored. An unresolvable name only logs a warning. A name that is already
        // present keeps its existing entry, but the info message is still logged.
        if (instrumentStr != null) {
            Instrument instrument = Instrument.fromString(instrumentStr);
            if (instrument != null) {
                synchronized (availableInstruments) {
                    if (!availableInstruments.containsKey(instrumentStr)) {
                        availableInstruments.put(instrumentStr, instrument);
                    }
                }
                LOGGER.info("New available instrument [{}] has been added to the system", instrumentStr);
            } else {
                LOGGER.warn("Cannot add unknown instrument [{}]. Please relogin.", instrumentStr);
            }
        }
    }
    
    @Override
    public IFeedDescriptor convertToFeedDescriptor(IFeedInfo feedInfo) {
        // Copies all eight common fields one to one; the financial instrument is cast, so it must
        // be an Instrument.
        IFeedDescriptor feedDescriptor = new FeedDescriptor(
                        feedInfo.getDataType(),
                        (Instrument) feedInfo.getFinancialInstrument(),
                        feedInfo.getPeriod(),
                        feedInfo.getOfferSide(),
                        feedInfo.getPriceRange(),
                        feedInfo.getReversalAmount(),
                        feedInfo.getTickBarSize(),
                    	feedInfo.getFilter());
        
        return feedDescriptor;
    }
    
    @Override
    public <T extends ITimedData> ITailoredFeedDescriptor<T> convertToFeedDescriptor(ITailoredFeedInfo<T> feedInfo) {
    	// Dispatches on the concrete info type and builds the matching descriptor from the fields
    	// that type uses. Plain FeedInfo is tested last as the fallback, and any unmatched type
    	// returns null.
    	ITailoredFeedDescriptor<T> result = null;
    	if (feedInfo instanceof KagiFeedInfo) {
    		// Kagi uses offer side, price range, time session, creation point and period.
    		result = (ITailoredFeedDescriptor<T>)new KagiFeedDescriptor(
						(Instrument) feedInfo.getFinancialInstrument(),
						feedInfo.getOfferSide(),
						feedInfo.getPriceRange(),
						feedInfo.getTimeSession(),
						feedInfo.getCreationPoint(),
						feedInfo.getPeriod());
    	} else if (feedInfo instanceof LineBreakFeedInfo) {
    		// Line break replaces the price range with the lookback count.
    		result = (ITailoredFeedDescriptor<T>)new LineBreakFeedDescriptor(
					(Instrument) feedInfo.getFinancialInstrument(),
					feedInfo.getOfferSide(),
					feedInfo.getTimeSession(),
					feedInfo.getCreationPoint(),
					feedInfo.getLineBreakLookback(),
					feedInfo.getPeriod());
    	} else if (feedInfo instanceof PointAndFigureFeedInfo) {
    		// Point and figure adds the reversal amount and interpolation descriptor but takes no
    		// time session or creation point.
    		result = (ITailoredFeedDescriptor<T>)new PointAndFigureFeedDescriptor(
					(Instrument) feedInfo.getFinancialInstrument(),
					feedInfo.getPriceRange(),
					feedInfo.getReversalAmount(),
					feedInfo.getOfferSide(),
					feedInfo.getPeriod(),
					feedInfo.getDataInterpolationDescriptor());
    	} else if (feedInfo instanceof RangeBarFeedInfo) {
    		result = (ITailoredFeedDescriptor<T>)new RangeBarFeedDescriptor(
					(Instrument) feedInfo.getFinancialInstrument(),
					feedInfo.getPriceRange(),
					feedInfo.getOfferSide(),
					feedInfo.getPeriod(),
					feedInfo.getDataInterpolationDescriptor());
    	} else if (feedInfo instanceof RenkoFeedInfo) {
    		result = (ITailoredFeedDescriptor<T>)new RenkoFeedDescriptor(
					(Instrument) feedInfo.getFinancialInstrument(),
					feedInfo.getPriceRange(),
					feedInfo.getOfferSide(),
					feedInfo.getTimeSession(),
					feedInfo.getCreationPoint(),
					feedInfo.getPeriod());
    	} else if (feedInfo instanceof TickBarFeedInfo) {
    		// Tick bars are defined by tick bar size rather than price range.
    		result = (ITailoredFeedDescriptor<T>)new TickBarFeedDescriptor(
					(Instrument) feedInfo.getFinancialInstrument(),
					feedInfo.getTickBarSize(),
					feedInfo.getOfferSide(),
					feedInfo.getPeriod());
    	} else if (feedInfo instanceof TimePeriodAggregationFeedInfo) {
    		// Time period aggregation carries a filter in place of the price-based fields.
    		result = (ITailoredFeedDescriptor<T>) new TimePeriodAggregationFeedDescriptor(
					(Instrument) feedInfo.getFinancialInstrument(),
					feedInfo.getPeriod(),
					feedInfo.getOfferSide(),
					feedInfo.getFilter());
    	} else if (feedInfo instanceof FeedInfo) {
    		// Delegates to the untyped overload, which copies every common field.
    		result = (ITailoredFeedDescriptor<T>) convertToFeedDescriptor((FeedInfo)feedInfo);
    	}
        
        return result;
    }
    
    @Override
    public <T extends ITimedData> ITailoredFeedInfo<T> convertToFeedInfo(ITailoredFeedDescriptor<T> tailoredFeedDescriptor) {
    	// Mirrors the descriptor-to-info conversion branch for branch, with the same fallback to
    	// FeedDescriptor and null for unmatched types. Each new feed type therefore needs a branch
    	// in both methods to round-trip.
    	ITailoredFeedInfo<T> result = null;
    	if (tailoredFeedDescriptor instanceof KagiFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>)new KagiFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getPriceRange(),
    				tailoredFeedDescriptor.getTimeSession(),
    				tailoredFeedDescriptor.getCreationPoint(),
    				tailoredFeedDescriptor.getPeriod());
    	} else if (tailoredFeedDescriptor instanceof LineBreakFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>)new LineBreakFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getTimeSession(),
    				tailoredFeedDescriptor.getCreationPoint(),
    				tailoredFeedDescriptor.getLineBreakLookback(),
    				tailoredFeedDescriptor.getPeriod());
    	} else if (tailoredFeedDescriptor instanceof PointAndFigureFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>)new PointAndFigureFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getPriceRange(),
    				tailoredFeedDescriptor.getReversalAmount(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getPeriod(),
    				tailoredFeedDescriptor.getDataInterpolationDescriptor());
    	} else if (tailoredFeedDescriptor instanceof RangeBarFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>)new RangeBarFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getPriceRange(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getPeriod(),
    				tailoredFeedDescriptor.getDataInterpolationDescriptor());
    	} else if (tailoredFeedDescriptor instanceof RenkoFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>)new RenkoFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getPriceRange(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getTimeSession(),
    				tailoredFeedDescriptor.getCreationPoint(),
    				tailoredFeedDescriptor.getPeriod());
    	} else if (tailoredFeedDescriptor instanceof TickBarFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>)new TickBarFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getTickBarSize(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getPeriod());
    	} else if (tailoredFeedDescriptor instanceof TimePeriodAggregationFeedDescriptor) {
    		result = (ITailoredFeedInfo<T>) new TimePeriodAggregationFeedInfo(
    				tailoredFeedDescriptor.getInstrument(),
    				tailoredFeedDescriptor.getPeriod(),
    				tailoredFeedDescriptor.getOfferSide(),
    				tailoredFeedDescriptor.getFilter());
    	} else if (tailoredFeedDescriptor instanceof FeedDescriptor) {
    		// Delegates to the untyped overload for plain descriptors.
    		result = (ITailoredFeedInfo<T>) convertToFeedInfo((FeedDescriptor)tailoredFeedDescriptor);
    	}
        
        return result;
    }
    
    @Override
    public IFeedInfo convertToFeedInfo(IFeedDescriptor feedDescriptor) {
        // Copies the same eight fields as the reverse conversion, so a plain info and descriptor
        // round-trip field for field.
        IFeedInfo feedInfo = new FeedInfo(
                        feedDescriptor.getDataType(),
                        feedDescriptor.getInstrument(),
                        feedDescriptor.getPeriod(),
                        feedDescriptor.getOfferSide(),
                        feedDescriptor.getPriceRange(),
                        feedDescriptor.getReversalAmount(),
                        feedDescriptor.getTickBarSize(),
                        feedDescriptor.getFilter());
        
        return feedInfo;
    }
    
    @Override
    public Set<IFinancialInstrument> convertToFinancialInstrumentSet(Set<Instrument> instruments) {
        // Builds a new set. Duplicates collapse by the instruments' equality, and a null input set
        // throws when iterated.
        Set<IFinancialInstrument> subscribedFinancialInstrument = new HashSet<IFinancialInstrument>();
        for (Instrument instrument : instruments) {
            subscribedFinancialInstrument.add(instrument);
        }
        
        return subscribedFinancialInstrument;
    }
    
    @Override
    public Set<Instrument> convertToInstrumentSet(Set<IFinancialInstrument> financialInstruments) {
        Set<Instrument> instruments = new HashSet<Instrument>();
        for (IFinancialInstrument instrument : financialInstruments) {
            // Each element is cast, so any element that is not an Instrument throws
            // ClassCastException.
            instruments.add((Instrument) instrument);
        }
        
        return instruments;
    }
    
    /**
     * Parses text shaped like a FeedInfo description. Each field is found with indexOf on its key,
     * and its value runs from after the key to the next comma, or to the first "]" when no comma
     * follows. Keys are matched case-sensitively and only the first occurrence counts. A key found
     * at index 0 is ignored, so the text needs a prefix. A value containing a comma would be cut
     * short. Absent keys leave the FeedInfo's defaults.
     */
    public static FeedInfo stringToFeedInfo(String paramValue) {
        FeedInfo feedInfo = new FeedInfo();
        // End used for the last field. If the text has neither a following comma nor a "]", this
        // stays -1 and substring throws.
        int searchEnd = paramValue.indexOf("]");

        int start = paramValue.indexOf("period=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            // The added offset equals the key's length, here 7 for "period=", so the substring
            // starts right at the value; every block below follows the same rule.
            String value = paramValue.substring(start+7, end);
            feedInfo.setPeriod(Period.valueOfToString(value));
        }
        
        start = paramValue.indexOf("dataType=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+9, end);
            feedInfo.setDataType(DataType.valueOf(value));
        }
        
        start = paramValue.indexOf("financialInstrument=");
        if (start > 0) {
            // Skips the 20 characters of "financialInstrument=" up front instead of in the
            // substring call.
            start+=20;
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            IFinancialInstrument financialInstrument = null;
            String value = paramValue.substring(start, end);
            // Only a value containing the pairs separator is looked up. Any other value, or a name
            // the registry does not know, sets the financial instrument to null.
            if (value.contains(Instrument.getPairsSeparator())) {
                financialInstrument = AvailableInstrumentProvider.INSTANCE.getFinancialInstrument(value);
            }
            feedInfo.setFinancialInstrument(financialInstrument);
        }
        
        start = paramValue.indexOf("offerSide=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            // Example: for "X[offerSide=bid]", the key starts at 2, no comma follows, end is the
            // "]" at 15, and substring(12, 15) gives "bid". Upper-casing it gives "BID" for
            // OfferSide.valueOf.
            String value = paramValue.substring(start+10, end);
            feedInfo.setOfferSide(OfferSide.valueOf(value.toUpperCase()));
        }
        
        start = paramValue.indexOf("priceRange=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+11, end);
            feedInfo.setPriceRange(PriceRange.valueOf(value));
        }
        
        start = paramValue.indexOf("reversalAmount=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+15, end);
            feedInfo.setReversalAmount(ReversalAmount.valueOf(value));
        }
        
        start = paramValue.indexOf("tickBarSize=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+12, end);
            feedInfo.setTickBarSize(TickBarSize.valueOf(value));
        }
        
        start = paramValue.indexOf("filter=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+7, end);
            feedInfo.setFilter(Filter.valueOf(value));
        }
        
        start = paramValue.indexOf("timeSession=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+12, end);
            feedInfo.setTimeSession(Period.valueOfToString(value));
        }
        
        // "renkoSession=" is read after "timeSession=" and writes the same field, so it wins when
        // both keys appear.
        start = paramValue.indexOf("renkoSession=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+13, end);
            feedInfo.setTimeSession(Period.valueOfToString(value));
        }
        
        start = paramValue.indexOf("creationPoint=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+14, end);
            feedInfo.setCreationPoint(CreationPoint.valueOf(value));
        }
        
        // "renkoCreationPoint=" is read after "creationPoint=" and overrides it. The capital C
        // keeps "creationPoint=" from matching inside this key.
        start = paramValue.indexOf("renkoCreationPoint=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+19, end);
            feedInfo.setCreationPoint(CreationPoint.valueOf(value));
        }
        
        start = paramValue.indexOf("interpolationDescriptor=");
        if (start > 0) {
            int end = paramValue.indexOf(",", start);
            if (end < 0) end = searchEnd;
            String value = paramValue.substring(start+24, end);
            // The enum-style valueOf calls here and above throw IllegalArgumentException for
            // unrecognised names, so one bad value aborts the whole parse.
            feedInfo.setDataInterpolationDescriptor(DataInterpolationDescriptor.valueOf(value));
        }
        
        return feedInfo;
    }

}
