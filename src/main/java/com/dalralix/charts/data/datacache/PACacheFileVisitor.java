/*
 * Walks a cache directory tree and collects, per price-aggregation feed, the time intervals of
 * cache files that fall in a requested range. Directories are entered only when their path holds
 * the price-aggregation cache directory name or the text intraperiod. Each file name is matched
 * against a pattern, its start time is checked against the range, and its source period and offer
 * side are compared with the given feed. A matching name is parsed back into a feed descriptor and
 * an interval, grouped in a map that callers read after the walk, together with isTerminated.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PACacheFileVisitor extends SimpleFileVisitor<Path> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PACacheFileVisitor.class);

    /**
     * Supplies the instrument for every rebuilt descriptor and the offer side that matching files
     * must carry.
     */
    private IFeedDescriptor feedDescriptor;
    /**
     * Inclusive bounds on a file's start time, held in the same form getPACacheFileStartTime gives
     * for file starts.
     */
    private long lookingFrom;
    private long lookingTo;
    /**
     * The feed's period; a file matches only when the source period in its name equals this.
     */
    private final Period buildPeriod;
    /**
     * May be null; when set, it is polled before each directory and file so a caller can stop the
     * walk.
     */
    private ILoadingProgressListener progressListener;
    /**
     * Compiled lazily by getOrCreateFullPrAggrFilenamePattern and reused for every file after
     * that.
     */
    private Pattern prAggrCacheFilePattern;
    /**
     * Keyed by rebuilt descriptors, so files whose names yield equal descriptors add their
     * intervals to one list.
     */
    private Map<IFeedDescriptor, List<long[]>> shouldDeletePAIntervals = new HashMap<>();

    /**
     * Set only by visitFileFailed.
     */
    private boolean terminated = false;

    public PACacheFileVisitor(IFeedDescriptor eodPriceAggregationFeedDescriptor, long deleteFrom, long deleteTo, ILoadingProgressListener progressListener) {
        this.feedDescriptor = eodPriceAggregationFeedDescriptor;
        // Both ends of the range go through getPACacheFileStartTime so they can be compared
        // directly with the start times parsed from file names.
        this.lookingFrom = DataCacheUtils.getPACacheFileStartTime(deleteFrom);
        this.lookingTo = DataCacheUtils.getPACacheFileStartTime(deleteTo);
        this.progressListener = progressListener;
        this.buildPeriod = eodPriceAggregationFeedDescriptor.getPeriod();

    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        if (progressListener != null && progressListener.stopJob()) {
            return FileVisitResult.TERMINATE;
        }
        // File visitor traverse all directories in all cache roots. We want only one of them, so skip all others.
        int pacacheLevel = getPacacheLevelInPath(dir);
        // getPacacheLevelInPath returns Integer.MIN_VALUE when no path element equals the
        // price-aggregation cache directory name, so such directories and everything under them
        // are skipped unless the path contains intraperiod.
        if (pacacheLevel == Integer.MIN_VALUE && !dir.toString().contains("intraperiod")) { // skip root and instrument roots.
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
        if (progressListener != null && progressListener.stopJob()) {
            return FileVisitResult.TERMINATE;
        }

        try {
            // The checks run in order: name pattern, start time, source period, offer side; a name
            // that fails any of them is left out.
            boolean deleteTheFile = isShouldDeleteThisFile(file.getFileName().toString());
            if (!deleteTheFile) {
                return FileVisitResult.CONTINUE;
            }

            IFeedDescriptor deleteDescriptor = extractFeedDescriptorFromFileName(file.getFileName().toString());

            // The first matching file for a descriptor creates its list; later files with an equal
            // descriptor append to it.
            List<long[]> intervalList = shouldDeletePAIntervals.get(deleteDescriptor);
            if (intervalList == null) {
                intervalList = new ArrayList<>();
                shouldDeletePAIntervals.put(deleteDescriptor, intervalList);
            }
            long deleteFrom = extractStartTimeFromFileName(file.getFileName().toString());
            long deleteTo;
            // The interval ends one millisecond before the next trading session starts, so it is
            // inclusive and does not touch the next file's start; for example, a start of 120000
            // with the next session at 180000 gives 120000 to 179999.
            deleteTo = DataCacheUtils.getNextTradingSessionStart(deleteFrom, deleteDescriptor.getPeriod());
            if (Period.isInfinity(deleteDescriptor.getPeriod())) {
                // An infinite period has no next session, so the interval stays open up to
                // Long.MAX_VALUE.
                deleteTo = Long.MAX_VALUE;
            } else {
                deleteTo -= 1L;
            }
            intervalList.add(new long[]{deleteFrom, deleteTo});
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
            // The parse error is rethrown unchecked because visitFile cannot throw
            // DataCacheException, so it propagates out of the traversal instead of being skipped.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return FileVisitResult.CONTINUE;
    }

    private boolean isShouldDeleteThisFile(String filename) throws DataCacheException {
        // 0. File matches price aggregation pattern
        if (!getOrCreateFullPrAggrFilenamePattern().matcher(filename).find()) {
            return false;
        }

        // 1. File start time lies within the looked-up interval
        long fileStartTime = extractStartTimeFromFileName(filename);
        // Both bounds are inclusive, so a file whose start equals lookingFrom or lookingTo still
        // counts.
        if (lookingFrom <= fileStartTime && lookingTo >= fileStartTime) {

            // 2. File contains the same source period as in feed eodPriceAggregationFeedDescriptor.
            Period fileSourcePeriod = extractSourcePeriodFromFileName(filename);
            if (!buildPeriod.equals(fileSourcePeriod)) {
                return false;
            }

            // 3. File contains the same offer side as in feed eodPriceAggregationFeedDescriptor (or doesn't need to contain).
            OfferSide fileOfferSide = extractOfferSideFromFileName(filename);
            // Tick-built files skip the offer side check; all others must carry the same offer
            // side as the feed.
            if (!Period.TICK.equals(buildPeriod) && !feedDescriptor.getOfferSide().equals(fileOfferSide)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, java.io.IOException exc) {
        // Any directory error passed here is ignored and the walk goes on.
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException e) {
        LOGGER.error(e.getMessage() + " " + file.toString(), e);
        // Recorded so the caller can tell that the collected intervals may be incomplete.
        terminated = true;
        return FileVisitResult.TERMINATE;
    }

    public Map<IFeedDescriptor, List<long[]>> getDataIntervalsForDeletion() {
        // Returns the live map itself, which is complete only once the walk has finished.
        return shouldDeletePAIntervals;
    }

    public boolean isTerminated() {
        return terminated;
    }

    private int getPacacheLevelInPath(Path path) {
        int elementCount = path.getNameCount();
        int pacacheLevel = Integer.MIN_VALUE;
        // The loop does not stop at the first hit, so the index of the last matching element is
        // returned.
        for (int x = 0; x < elementCount; x++) {
            if (path.getName(x).toString().equals(PACacheManager.getPACacheDirectoryName())) {
                pacacheLevel = x;
            }
        }
        return pacacheLevel;
    }

    private long extractStartTimeFromFileName(String filename) {
        String[] parts = filename.split("_");
        // The first underscore-separated part is the ten-digit start time in seconds, which the
        // pattern requires; multiplying by 1000 gives milliseconds, so 0000000120 becomes 120000.
        return Long.parseLong(parts[0]) * 1000L;
    }

    private DataType extractDataTypeFromFileName(String filename) {
        String[] parts = filename.split("_");
        try {
            // The second part names the data type; a part that cannot be parsed is logged and
            // gives null.
            return DataCacheUtils.parsePAFilenameDataTypeString(parts[1]);
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    private OfferSide extractOfferSideFromFileName(String filename) {
        String[] parts = filename.split("_");
        // The third part must spell an OfferSide constant exactly, as the pattern requires ASK or
        // BID there.
        return OfferSide.valueOf(parts[2]);
    }

    private Period extractSourcePeriodFromFileName(String filename) throws DataCacheException {
        DataType dataType = extractDataTypeFromFileName(filename);
        String[] parts = filename.split("_");
        // Chart-type files carry the period length in part 5 and its time zone in part 6;
        // range-bar files carry only the length in part 5, read as UTC; tick-bar files always use
        // TICK.
        switch (dataType) {
            case POINT_AND_FIGURE:
            case RENKO:
            case LINE_BREAK:
            case KAGI:
                String periodLength = parts[4];
                String timeZone = parts[5];
                return DataCacheUtils.parsePAFilenamePeriodLengthToPeriod(periodLength, timeZone);
            case PRICE_RANGE_AGGREGATION:
                String interpolateFromPeriodLength = parts[4];
                return DataCacheUtils.parsePAFilenamePeriodLengthToPeriod(interpolateFromPeriodLength, JFTimeZone.UTC.name());
            case TICK_BAR:
                return Period.TICK;
            default:
                throw new DataCacheException("Unsupported DataType [" + dataType + "]");
        }
    }

    private Period extractBasePeriodFromFileName(String filename) throws DataCacheException {
        String[] parts = filename.split("_");
        // The base period comes from the first three characters of the last underscore-separated
        // part, whatever the part count.
        return DataCacheUtils.parsePAFilenameBasePeriod(parts[parts.length - 1].substring(0, 3));
    }

    private IFeedDescriptor extractFeedDescriptorFromFileName(String filename) throws DataCacheException {
        String[] parts = filename.split("_");
        // The instrument is not encoded in the name and is taken from the visitor's own feed.
        Instrument instrument = feedDescriptor.getInstrument();
        OfferSide offerSide = extractOfferSideFromFileName(filename);
        Period basePeriod = extractBasePeriodFromFileName(filename);
        DataType dataType = extractDataTypeFromFileName(filename);
        switch (dataType) {
            case POINT_AND_FIGURE:
                String boxRev = parts[3];
                // The fourth part holds box size and reversal joined by x, so 10x3 gives a box
                // size of 10 and a reversal of 3.
                PriceRange boxSize = PriceRange.valueOf(Integer.parseInt(boxRev.split("x")[0]));
                ReversalAmount reversalAmount = ReversalAmount.valueOf(Integer.parseInt(boxRev.split("x")[1]));
                Period timeSession = extractSourcePeriodFromFileName(filename);
                CalculationMethod calculationMethod = DataCacheUtils.parsePAFilenameCalculationMethod(parts[6]);
                return new PointAndFigureFeedDescriptor(instrument, boxSize, reversalAmount, offerSide, timeSession, calculationMethod, basePeriod);
            case RENKO:
                PriceRange brickSize = PriceRange.valueOf(Integer.parseInt(parts[3]));
                timeSession = extractSourcePeriodFromFileName(filename);
                CreationPoint creationPoint = DataCacheUtils.parsePAFilenameCreationPoint(parts[6]);
                RenkoType renkoType = DataCacheUtils.parsePAFilenameRenkoType(parts[7]);
                return new RenkoFeedDescriptor(instrument, brickSize, offerSide, timeSession, creationPoint, basePeriod, renkoType);
            case LINE_BREAK:
                timeSession = extractSourcePeriodFromFileName(filename);
                creationPoint = DataCacheUtils.parsePAFilenameCreationPoint(parts[6]);
                LineBreakLookback lookbackLines = LineBreakLookback.valueOf(Integer.parseInt(parts[3]));
                return new LineBreakFeedDescriptor(instrument, offerSide, timeSession, creationPoint, lookbackLines, basePeriod);
            case KAGI:
                PriceRange turnaroundAmount = PriceRange.valueOf(Integer.parseInt(parts[3]));
                timeSession = extractSourcePeriodFromFileName(filename);
                creationPoint = DataCacheUtils.parsePAFilenameCreationPoint(parts[6]);
                return new KagiFeedDescriptor(instrument, offerSide, turnaroundAmount, timeSession, creationPoint, basePeriod);
            case PRICE_RANGE_AGGREGATION:
                PriceRange priceRange = PriceRange.valueOf(Integer.parseInt(parts[3]));
                DataInterpolationDescriptor interpolationDescriptor = extractInterpolationDescriptorFromFileName(filename);
                return new RangeBarFeedDescriptor(instrument, priceRange, offerSide, basePeriod, interpolationDescriptor);
            case TICK_BAR:
                TickBarSize tickBarSize = TickBarSize.valueOf(Integer.parseInt(parts[3]));
                return new TickBarFeedDescriptor(instrument, tickBarSize, offerSide, basePeriod);
            default:
                throw new DataCacheException("File name [" + filename + "] contains invalid data type [" + dataType + "]");
        }

    }

    private DataInterpolationDescriptor extractInterpolationDescriptorFromFileName(String filename) throws DataCacheException {
        DataType dataType = extractDataTypeFromFileName(filename);
        if (!DataType.PRICE_RANGE_AGGREGATION.equals(dataType)) {
            throw new DataCacheException("Filename[" + filename + "] with data type [" + dataType + "] cannot contain interpolation descriptor!");
        }
        String[] parts = filename.split("_");
        // For range bars the sixth part holds the interpolation method, where chart types hold a
        // time zone.
        String interpolationMethodString = parts[5];
        if (DataInterpolationDescriptor.DEFAULT.name().equalsIgnoreCase(interpolationMethodString)) {
            return DataInterpolationDescriptor.DEFAULT;
        }
        // Underscores split the name into parts, so ALL_TICKS is written without them: ALL_TICKS
        // becomes ALLTICKS before the case-insensitive comparison.
        if (DataInterpolationDescriptor.ALL_TICKS.name().replaceAll("_", "").equalsIgnoreCase(interpolationMethodString)) {
            return DataInterpolationDescriptor.ALL_TICKS;
        }

        ITesterClient.InterpolationMethod interpolationMethod = DataCacheUtils.parsePAFilenameInterpolationMethod(interpolationMethodString);
        Period interpolateFromPeriod = extractSourcePeriodFromFileName(filename);
        // Otherwise the method and source period from the name are matched against every
        // descriptor constant, asking each one for its source period with null arguments; the
        // first constant where both match is returned.
        for (DataInterpolationDescriptor interpolDescr : DataInterpolationDescriptor.values()) {
            if (interpolDescr.getInterpolationMethod() != null && interpolDescr.getInterpolationMethod().equals(interpolationMethod)
                    && interpolDescr.getInterpolateFromPeriod(null, null) != null && interpolDescr.getInterpolateFromPeriod(null, null).equals(interpolateFromPeriod)) {
                return interpolDescr;
            }
        }
        throw new DataCacheException("Cannot extract interpolation descriptor from filename [" + filename + "]");
    }

    private Pattern getOrCreateFullPrAggrFilenamePattern() {
        if (prAggrCacheFilePattern == null) {
            try {
                // Anchored at the start, the pattern needs ten digits, one of the six
                // price-aggregation type strings, then ASK or BID, each followed by an underscore
                // and any remaining text.
                prAggrCacheFilePattern = Pattern.compile("^\\d{10}_("
                        + DataCacheUtils.getPAFilenameDataTypeString(DataType.KAGI) + "|"
                        + DataCacheUtils.getPAFilenameDataTypeString(DataType.LINE_BREAK) + "|"
                        + DataCacheUtils.getPAFilenameDataTypeString(DataType.POINT_AND_FIGURE) + "|"
                        + DataCacheUtils.getPAFilenameDataTypeString(DataType.PRICE_RANGE_AGGREGATION) + "|"
                        + DataCacheUtils.getPAFilenameDataTypeString(DataType.RENKO) + "|"
                        + DataCacheUtils.getPAFilenameDataTypeString(DataType.TICK_BAR)
                        + ")_(" + OfferSide.ASK.name() + "|" + OfferSide.BID.name() + ")_.+");
            } catch (DataCacheException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return prAggrCacheFilePattern;
    }

}
