/*
 * Reflection helpers that decide which public @Configurable fields of a strategy or other runnable
 * the platform can show as parameters, and that supply defaults and choice lists for them.
 * getDefaultValue and createDefaultFeedDescriptor build starting values, while getAllValues and
 * isPseudoEnum treat a class with public static final fields of its own type as if it were an
 * enum. isSupportedParameter combines the fixed type set, the enum and pseudo-enum tests, the
 * collection test and the feed and chart tests, and checkForUnsupportedParameters applies it to
 * each annotated field, warning instead of throwing. The remaining methods wrap fields or
 * transport descriptors as IStrategyParameter, swap chart fields for delegates, and remap enum
 * values by ordinal; no state is shared beyond the logger and the type set, which nothing here
 * modifies.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.Configurable;
import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IChart;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.api.impl.connect.IChartProvider;
import com.dalralix.api.impl.connect.strategy.StrategyParameterWrapper;
import com.dalralix.api.strategy.IStrategyParameter;
import com.dalralix.dds3.transport.msg.jss.StrategyParameter;
import com.dalralix.dds3.transport.msg.jss.StrategyProcessDescriptor;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.SynchronousQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(ParameterUtils.class);

    /**
     * Types accepted directly by isSupportedParameter; lookup compares exact classes, so a field
     * declared as a subclass such as GregorianCalendar is not matched here.
     */
    private static final Set<Class<?>> supportedTypes = new HashSet<Class<?>>(Arrays.asList(
            int.class, short.class, long.class, double.class, float.class, boolean.class,
            Integer.class, Short.class, Long.class, Double.class, Float.class, BigDecimal.class, Boolean.class,
            String.class,
            File.class, Calendar.class, Date.class, Color.class
    ));

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ParameterUtils() {
    }

    /**
     * Boxed numbers get zero, Boolean false, Color black, feed descriptors a filled-in instance,
     * and collection interfaces a standard implementation; primitives such as int.class are not
     * matched and fall through to null.
     */
    public static Object getDefaultValue(Class<?> fieldType) {
        if (fieldType.equals(Integer.class)) {
            return 0;
        }
        if (fieldType.equals(Short.class)) {
            return (short) 0;
        }
        if (fieldType.equals(Long.class)) {
            return 0L;
        }
        if (fieldType.equals(Double.class)) {
            return 0d;
        }
        if (fieldType.equals(Float.class)) {
            return 0f;
        }
        if (fieldType.equals(Boolean.class)) {
            return false;
        }
        if (fieldType.equals(Color.class)) {
            return Color.BLACK;
        }
        // Any implementing class goes to createDefaultFeedDescriptor, which throws
        // IllegalArgumentException for implementations it does not list.
        if (IFeedDescriptor.class.isAssignableFrom(fieldType)) {
            return createDefaultFeedDescriptor(fieldType);
        }
        if (fieldType.equals(List.class) || fieldType.equals(Collection.class)) {
            return new ArrayList<Object>();
        }
        else if (fieldType.equals(Set.class)) {
            return new HashSet<Object>();
        }
        else if (fieldType.equals(Queue.class)) {
            return new LinkedList<Object>();
        }
        else if (fieldType.equals(Deque.class)) {
            return new ArrayDeque<Object>();
        }
        else if (fieldType.equals(SortedSet.class)) {
            return new TreeSet<Object>();
        }
        else if (Collection.class.isAssignableFrom(fieldType) && !fieldType.isInterface()) {
        	return createNewInstance(fieldType);
        }

        // String, File, Calendar, Date, primitives and every other type start out null.
        return null;
    }

    /**
     * Order matters: real enums are tested first and the self-typed-field scan last, so an enum
     * never reaches the reflective path; any type left over throws IllegalArgumentException.
     */
    public static Object[] getAllValues(Class<?> type) {
        if (type.isEnum()) {
            return type.getEnumConstants();
        }
        if (type.equals(Instrument.class)) {
            return Instrument.values();
        }
        if (type.equals(Period.class)) {
            return Period.values();
        }
        if (type.equals(PriceRange.class)) {
            List<PriceRange> result = new ArrayList<PriceRange>();
            // Arguments 1 through 50 give exactly 50 entries, in ascending argument order.
            for (int i = 1; i < 51; i++) {
                PriceRange pr = PriceRange.valueOf(i);
                result.add(pr);
            }
            return result.toArray();
        }
        if (type.equals(ReversalAmount.class)) {
            return ReversalAmount.createJForexPriceRanges().toArray();
        }
        if (type.equals(TickBarSize.class)) {
            return TickBarSize.createJForexTickBarSizes().toArray();
        }
        // Color has public static final Color fields, so getAllValues(Color.class) returns those
        // constants even though isPseudoEnum rejects Color.
        if (hasSelfTypedFields(type)) {
            return getAllSelfTypedFields(type);
        }
        String message = "Given type is not supported.";
        LOGGER.error(message);
        throw new IllegalArgumentException(message);
    }

    /**
     * && binds tighter than ||, so the Color, Boolean and BigDecimal exclusions apply only to the
     * self-typed-field test; those three have constants of their own type (Color.BLACK,
     * Boolean.TRUE, BigDecimal.ZERO) and are handled as plain supported types instead.
     */
    public static boolean isPseudoEnum(Class<?> type) {
        return type.equals(Instrument.class)
                || type.equals(Period.class)
                || type.equals(PriceRange.class)
                || type.equals(ReversalAmount.class)
                || type.equals(TickBarSize.class)
                || hasSelfTypedFields(type) && !type.equals(Color.class) && !type.equals(Boolean.class)
                && !type.equals(BigDecimal.class);
    }
    
    /**
     * Null gives false; unlike isPseudoEnum this excludes only Color, so a Boolean or BigDecimal
     * value counts as a pseudo-enum instance here.
     */
    public static boolean isPseudoEnumInstance(Object value){
    	return (value!=null) && (value instanceof Instrument
                || value instanceof Period
                || value instanceof PriceRange
                || value instanceof ReversalAmount
                || value instanceof TickBarSize
                || hasSelfTypedFields(value.getClass()) && !value.getClass().equals(Color.class)); 
    }

    /**
     * Only collections whose element type is an enum or pseudo-enum qualify, and a raw type (null
     * typeParameter) never does. With no value, the declared type must be one of the interfaces
     * getDefaultValue can fill or have a public no-arg constructor; with a value, its runtime
     * class is checked instead, because replaceEnumConstants recreates it that way. For example, a
     * List field holding the result of Arrays.asList is rejected, since that runtime class is a
     * nested member class.
     */
    public static boolean isSupportedCollection(Object value, Class<?> type, Class<?> typeParameter) {
        boolean result = false;
        if (typeParameter != null
                && (typeParameter.isEnum() || isPseudoEnum(typeParameter))
                && Collection.class.isAssignableFrom(type)
                && !type.equals(SynchronousQueue.class)
                && !type.isMemberClass()
        ) {
            if (value == null) {
                if (hasDefaultConstructor(type) ||
                        type.equals(Collection.class) || type.equals(List.class) || type.equals(Set.class) || type.equals(Queue.class) || type.equals(Deque.class) || type.equals(SortedSet.class)
                ) {
                    result = true;
                }
            }
            else {
                Class<?> valueType = value.getClass();
                if (hasDefaultConstructor(valueType)
                        && Collection.class.isAssignableFrom(valueType)
                        && !valueType.equals(SynchronousQueue.class)
                        && !valueType.isMemberClass()) {
                    result = true;
                }
            }
        }
        return result;       
        
    }
    
    /**
     * Any one test is enough; the value matters only to the collection test, and primitives pass
     * through supportedTypes.
     */
    public static boolean isSupportedParameter(Object value, Class<?> type, Class<?> typeParameter) {
        return
                supportedTypes.contains(type)
                        || type.isEnum()
                        || isPseudoEnum(type)
                || isSupportedCollection(value, type, typeParameter)
                || IFeedDescriptor.class.isAssignableFrom(type) || IChart.class.isAssignableFrom(type);
    }

    public static void checkForUnsupportedParameters(final IJFRunnable<?> jfRunnable) {
        if (jfRunnable == null) {
            return;
        }
        Field[] fields = jfRunnable.getClass().getFields();
        for (Field field : fields) {
            Configurable configurable = field.getAnnotation(Configurable.class);
            if (configurable != null) {
                try {
                    String fieldName = configurable.value() != null ? configurable.value() : field.getName();
                    Class<?> fieldType = field.getType();
                    Object fieldValue = field.get(jfRunnable);
                    Type type = field.getGenericType();
                    Class<?> typeParameter = null;
                    if(type instanceof ParameterizedType) {
                        ParameterizedType pType = (ParameterizedType) type;                                               
                        // Only the first type argument is used; a wildcard or type-variable
                        // argument fails this cast, and the exception handler below logs it and
                        // skips the field without posting a warning.
                        typeParameter = (Class<?>) pType.getActualTypeArguments()[0];
                    }                    
                    if (!isSupportedParameter(fieldValue, fieldType, typeParameter)) {
                        String message = jfRunnable.getClass().getSimpleName() + ". "
                                + "Parameter \"" + fieldName + "\" is not supported by platform.";
                        // The user sees the short message; the diagnostic details are appended
                        // only for the log.
                        NotificationUtilsProvider.getNotificationUtils().postWarningMessage(message);

                        message = message + " FIELD TYPE: " + fieldType
                                + "; VALUE TYPE: " + (fieldValue != null ? fieldValue.getClass() : "null")
                                + "; VALUE: " + fieldValue
                                + "; GENERIC TYPE: " + typeParameter;
                        LOGGER.warn(message);
                    }
                }
                catch (Exception ex) {
                    // A failure on one field is logged and the scan continues with the next.
                    LOGGER.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Needs a public no-arg constructor; a missing constructor, an abstract class or a throwing
     * constructor all surface as IllegalArgumentException, with the cause logged.
     */
    public static Object createNewInstance(Class<?> type) {
        try {
            Constructor<?> constructor = (Constructor<?>)type.getConstructor();
            return constructor.newInstance();
        }
        catch (Exception e) {
            String message = "Can't create instance of given type.";
            LOGGER.error(message, e);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Linear scan with equals over Period.values(), so a period that equals one of those constants
     * counts, whichever instance it is.
     */
    public static boolean isPredefinedPeriod(Period period) {
        for (Period p : Period.values()) {
            if (p.equals(period)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills only fields that are still null and mutates the descriptor in place; the data type is
     * settled first because every later branch reads it. For example, a descriptor with only RENKO
     * set gets EURUSD, BID and ONE_PIP and no period; POINT_AND_FIGURE also gets
     * ReversalAmount.ONE.
     */
    public static void setDefaultFeedDescriptorValues(IFeedDescriptor descriptor) {
        if (descriptor.getDataType() == null) {
            descriptor.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        }
        if (descriptor.getInstrument() == null) {
            descriptor.setInstrument(Instrument.EURUSD);
        }
        // Tick feeds are left without an offer side.
        if (!descriptor.getDataType().equals(DataType.TICKS)) {
            if (descriptor.getOfferSide() == null) {
                descriptor.setOfferSide(OfferSide.BID);
            }
        }
        if (descriptor.getDataType().equals(DataType.PRICE_RANGE_AGGREGATION)
                || descriptor.getDataType().equals(DataType.RENKO)
                || descriptor.getDataType().equals(DataType.POINT_AND_FIGURE)) {
            if (descriptor.getPriceRange() == null) {
                descriptor.setPriceRange(PriceRange.ONE_PIP);
            }
        }
        // One branch per data type; POINT_AND_FIGURE reaches the last branch because its price
        // range was already handled above.
        if (descriptor.getDataType().equals(DataType.TIME_PERIOD_AGGREGATION)) {
            if (descriptor.getPeriod() == null) {
                descriptor.setPeriod(Period.ONE_MIN);
            }
            if (descriptor.getFilter() == null) {
                descriptor.setFilter(Filter.NO_FILTER);
            }
        }
        else if (descriptor.getDataType().equals(DataType.TICK_BAR)) {
            if (descriptor.getTickBarSize() == null) {
                descriptor.setTickBarSize(TickBarSize.TWO);
            }
        }
        else if (descriptor.getDataType().equals(DataType.POINT_AND_FIGURE)) {
            if (descriptor.getReversalAmount() == null) {
                descriptor.setReversalAmount(ReversalAmount.ONE);
            }
        }
    }

    /**
     * Matching is by exact class, so the interface and FeedDescriptor itself get the time-period
     * defaults, while a subclass of a listed descriptor falls through and throws. Values match
     * setDefaultFeedDescriptorValues, except that line-break feeds use Period.TICK.
     */
    private static Object createDefaultFeedDescriptor(Class<?> type) {
        if (!IFeedDescriptor.class.isAssignableFrom(type)) {
            String message = "Given type doesn't implement IFeedDescriptor.";
            LOGGER.error(message);
            throw new IllegalArgumentException(message);
        }

        IFeedDescriptor result = null;
        if (type.equals(IFeedDescriptor.class)
                || type.equals(FeedDescriptor.class)
                || type.equals(TimePeriodAggregationFeedDescriptor.class)
        ) {
            result = new TimePeriodAggregationFeedDescriptor(Instrument.EURUSD, Period.ONE_MIN, OfferSide.BID, com.dalralix.api.Filter.NO_FILTER);
        }
        else if (type.equals(PointAndFigureFeedDescriptor.class)) {
            result = new PointAndFigureFeedDescriptor(Instrument.EURUSD, PriceRange.ONE_PIP, ReversalAmount.ONE, OfferSide.BID);
        }
        else if (type.equals(RangeBarFeedDescriptor.class)) {
            result = new RangeBarFeedDescriptor(Instrument.EURUSD, PriceRange.ONE_PIP, OfferSide.BID);
        }
        else if (type.equals(RenkoFeedDescriptor.class)) {
            result = new RenkoFeedDescriptor(Instrument.EURUSD, PriceRange.ONE_PIP, OfferSide.BID);
        }
        else if (type.equals(LineBreakFeedDescriptor.class)) {
            result = new LineBreakFeedDescriptor(Instrument.EURUSD, OfferSide.BID, Period.TICK);
        }
        else if (type.equals(KagiFeedDescriptor.class)) {
            result = new KagiFeedDescriptor(Instrument.EURUSD, OfferSide.BID, PriceRange.ONE_PIP);
        }
        else if (type.equals(TickBarFeedDescriptor.class)) {
            result = new TickBarFeedDescriptor(Instrument.EURUSD, TickBarSize.TWO, OfferSide.BID);
        }
        else if (type.equals(TicksFeedDescriptor.class)) {
            result = new TicksFeedDescriptor(Instrument.EURUSD);
        }
        if (result == null) {
            String message = "Given type is not supported";
            LOGGER.error(message);
            throw new IllegalArgumentException(message);
        }
        return result;
    }

    /**
     * Looks only at public constructors, the same set that createNewInstance can use through
     * getConstructor.
     */
    private static boolean hasDefaultConstructor(Class<?> type) {
        boolean result = false;
        for (Constructor<?> c : type.getConstructors()) {
            if (c.getParameterTypes().length == 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The field type must equal the class exactly, so Color qualifies through Color.BLACK, while
     * an inherited constant typed as the superclass does not.
     */
    private static boolean hasSelfTypedFields(Class<?> type) {
        boolean result = false;
        for (Field field : type.getFields()) {
            if (field.getType().equals(type)
                    && Modifier.isStatic(field.getModifiers())
                    && Modifier.isFinal(field.getModifiers())
                    && Modifier.isPublic(field.getModifiers()))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the same filter as hasSelfTypedFields, so a type that passes that check yields its
     * constants here; their order follows getFields, which the reflection API does not sort, and a
     * field that cannot be read is logged and skipped.
     */
    private static Object[] getAllSelfTypedFields(Class<?> type) {
        List<Object> result = new ArrayList<Object>();
        for (Field field : type.getFields()) {
            if (field.getType().equals(type)
                    && Modifier.isStatic(field.getModifiers())
                    && Modifier.isFinal(field.getModifiers())
                    && Modifier.isPublic(field.getModifiers()))
            {
                try {
                    field.setAccessible(true);
                    // The null receiver works because the filter admits only static fields.
                    result.add(field.get(null));
                }
                catch (IllegalAccessException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }
        return result.toArray();
    }

    public static List<IStrategyParameter> getParameters(IStrategy strat) {
        if (strat == null) {
            return Collections.emptyList();
        }

        List<IStrategyParameter> params = new ArrayList<IStrategyParameter>();
        for (Field field : strat.getClass().getFields()) {
            if (field.isAnnotationPresent(Configurable.class)) {
                params.add(new StrategyParameterWrapper(field, strat));
            }
        }
        return params;
    }

    /**
     * One wrapper per transported parameter, in the order the descriptor returns them.
     */
    public static List<IStrategyParameter> getParameters(StrategyProcessDescriptor descriptor) {
        if (descriptor == null) {
            return Collections.emptyList();
        }

        List<IStrategyParameter> params = new ArrayList<IStrategyParameter>();
        for (StrategyParameter p : descriptor.getParameters()) {
            params.add(new StrategyParameterWrapper(p));
        }
        return params;
    }
    
    public static boolean hasChartParameter(final IJFRunnable<?> jfRunnable){
        Field[] fields = jfRunnable.getClass().getFields();
        for (Field field : fields) {
            Configurable configurable = field.getAnnotation(Configurable.class);
            if (configurable != null) {
                Class<?> type = field.getType();
                if (IChart.class.isAssignableFrom(type)) {
                    return true;
                }
            }
        }      
        return false;
    }
    
    /**
     * Each non-null chart field gets the delegate that context returns for it, while null fields
     * stay null. A failed set, for example because the field is final, is logged and the loop
     * moves on.
     */
    public static void replaceChartParametersWithDelegates(final IJFRunnable<?> jfRunnable,IChartProvider context) {
        Field[] fields = jfRunnable.getClass().getFields();
        for (Field field : fields) {
            Configurable configurable = field.getAnnotation(Configurable.class);
            if (configurable != null) {
                Class<?> type = field.getType();
                if (IChart.class.isAssignableFrom(type)) {
                    try{
                        IChart chart = (IChart)field.get(jfRunnable);
                        if(chart != null){
                            IChart wrapper = context.getChartDelegate(chart);
                            field.set(jfRunnable, wrapper);                             
                        }
                    }
                    catch(Exception ex){
                        LOGGER.error(ex.getMessage(), ex);
                    }
                }
            }
        }        
    }
    
    /**
     * Maps a value onto the constants of the field's declared enum by ordinal, so a value with
     * ordinal 2 becomes field.getType().getEnumConstants()[2]. For a parameterized collection of
     * enums, it builds a new collection of the same runtime class with each element converted, in
     * the order given by toArray. Other fields, and raw collections, return the value unchanged.
     */
    public static Object replaceEnumConstants(Object value, Field field)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        if (field.getType().isEnum()) {
            return replaceEnumConstant(value, field.getType());
        }
        else if (Collection.class.isAssignableFrom(field.getType())){
            if(field.getGenericType() instanceof ParameterizedType){
                Class<?> typeArgument = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                if(typeArgument.isEnum()){
                    // Here the value must be a non-null Collection.
                    Object[] values = ((Collection<?>)value).toArray();
                    for(int i =0; i<values.length; ++i){
                        values[i] =  replaceEnumConstant(values[i], typeArgument );
                    }
                    @SuppressWarnings("unchecked")
                    Collection<Object> collection = (Collection<Object>) value.getClass().getConstructor().newInstance();
                    collection.addAll(Arrays.asList(values));
                    return collection;
                }
            }
        }
        return value;
    }
    
    /**
     * Calls ordinal reflectively, so the value's class need not be the target enum class itself;
     * an ordinal beyond the target's constants throws ArrayIndexOutOfBoundsException.
     */
    private static Object replaceEnumConstant(Object value, Class<?> type) 
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException  {
        Method method = value.getClass().getMethod("ordinal");
        Integer ordinal = (Integer) method.invoke(value);
        return type.getEnumConstants()[ordinal];
    }
    
}
