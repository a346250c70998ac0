/*
 * Holds one computed window of indicator outputs for chart bars between from and to, with extra
 * bars padded before and after, and answers lookups by indicator id. The constructor derives a
 * single visible min/max per indicator across its shown outputs. It uses the indicator's own
 * min/max method when there is one, and otherwise formula time data or the raw output arrays,
 * trimmed by the extra bar counts. Value and downtrend lookups by time go through the formula time
 * data when an indicator has it, stepping by the output shift, and otherwise index into the output
 * arrays. The min/max map is filled only during construction.
 */
package com.dalralix.charts.dataprovider.datasequence.indicator;

import com.dalralix.api.IBar;
import com.dalralix.api.ITimedData;
import com.dalralix.api.impl.TimedData;
import com.dalralix.api.indicators.DisplayMode;
import com.dalralix.api.indicators.IFormulaTimeData;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.OutputParameterInfo;
import com.dalralix.api.indicators.OutputParameterInfo.DrawingStyle;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.dds2.greed.util.StringUtils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.IntSummaryStatistics;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndicatorDataSequence implements IIndicatorDataSequence {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorDataSequence.class);
    
	/**
	 * Inclusive time bounds; getIndicatorDataIndex treats any time outside them as having no
	 * index.
	 */
	private final long from;
	private final long to;
	/**
	 * Bars that the output arrays line up with by index; the min/max scan reads bars from this
	 * array at the extra-bar boundaries.
	 */
	private final ITimedData[] data;
	/**
	 * Count of padding bars at the start of each output array; min/max scans skip them.
	 */
	private final int extraBefore;
	private final int extraAfter;
	/**
	 * Per indicator id, one array entry per output, each an int[], double[], IBar[] or Object[]
	 * parallel to data.
	 */
	private final Map<Integer, Object[]> formulaOutputs;
	private final Map<Integer, IFormulaTimeData> formulasTimeData;
	private final Map<Integer, IndicatorWrapper> indicators;

	/**
	 * Per indicator id, one combined range; an id is missing here when its range came out NaN.
	 */
	private final Map<Integer, FormulasMinMax> formulaOutputsMinMax;

	/**
	 * Shared zero-length result for absent outputs, returned to every caller instead of
	 * allocating.
	 */
	protected final double[] emptyFormulasOutputs = new double[0];

	/**
	 * Empty sequence with no indicator maps, so every lookup returns its empty or null default.
	 */
	public IndicatorDataSequence() {
		this(0l, 0l, new TimedData[0], 0, 0, null, null, null);
	}

	public IndicatorDataSequence(long from, long to, ITimedData[] data, int extraBefore, int extraAfter, Map<Integer, Object[]> formulaOutputs, Map<Integer, IFormulaTimeData> formulasTimeData, Map<Integer, IndicatorWrapper> indicators) {
		this.from = from;
		this.to = to;
		this.data = data;
		this.extraBefore = extraBefore;
		this.extraAfter = extraAfter;
		this.formulaOutputs = formulaOutputs;
		this.formulasTimeData = formulasTimeData;
		this.indicators = indicators;
		if (formulaOutputs != null) {
			// Capacity is sized so all entries fit under the 0.75 load factor without a rehash;
			// for example, 3 outputs give (int)(3/.75)+1 = 5.
			this.formulaOutputsMinMax = new HashMap<Integer, FormulasMinMax>((int)(formulaOutputs.size()/.75) + 1, 0.75f);
		}
		else {
			this.formulaOutputsMinMax = null;
		}
		// Must run after every field is assigned, because the scan reads data, the extra counts
		// and the indicator wrappers.
		calculateFormulaMinMax();
	}

	/**
	 * Each indicator's range is the union over its outputs whose show flag is set; NaN means no
	 * value yet, and each source only narrows or widens a range that is already set.
	 */
	private void calculateFormulaMinMax() {
		if (formulaOutputs == null) {
			return;
		}
		for (Integer indicatorId: formulaOutputs.keySet()) {
			Object[] formulaOutput = formulaOutputs.get(indicatorId);
			// Only the first output is checked for emptiness, and an empty one returns from the
			// whole method.
			if (formulaOutput[0] instanceof int[]) {
				int[] firstValue = (int[])formulaOutput[0];
				if (firstValue.length == 0) {
					return;
				}
			}
			else if (formulaOutput[0] instanceof double[]) {
				double[] firstValue = (double[])formulaOutput[0];
				if (firstValue.length == 0) {
					return;
				}
			}

			// Assumes every id in formulaOutputs also has a wrapper in indicators.
			IndicatorWrapper indicatorWrapper = indicators.get(indicatorId);

			boolean isHistogramUsed = false;

			double curMin = Double.NaN;
			double curMax = Double.NaN;

			IFormulaTimeData formulaTimeData = getFormulaTimeData(indicatorId);

			for (int i = 0; i < formulaOutput.length; i++) {
				if (indicatorWrapper.getShowOutputs()[i]) {
					DrawingStyle drawingStyle = indicatorWrapper.getDrawingStyles()[i];
					if (indicatorWrapper.getMinMaxMethod() != null) {
						double[] minMax = new double[0];
						try {
							// The indicator's own getMinMax is called reflectively with the output
							// index, its array and an inclusive index range that excludes the
							// padding; for length 100, extraBefore 5 and extraAfter 3 this is
							// 5..96.
							minMax = (double[])indicatorWrapper.getMinMaxMethod().invoke(indicatorWrapper.getIndicator(), i, formulaOutput[i], (extraBefore > 0 ? extraBefore : 0), Array.getLength(formulaOutput[i]) - (extraAfter > 0 ? extraAfter : 0) - 1);
						}
						catch (Throwable e) {
							// Any failure inside the indicator is posted as an error and leaves
							// minMax empty, so the output is skipped below.
							NotificationUtilsProvider.getNotificationUtils().postErrorMessage("Exception in getMinMax method: " + StringUtils.representError(indicatorWrapper.getIndicator(), e), e, true);
						}
						// A result needs both a min and a max; otherwise this output adds nothing
						// to the range.
						if (minMax == null || minMax.length < 2) {
							continue;
						}
						if (curMin != curMin) { // NaN
							curMin = minMax[0];
						}
						else if (minMax[0] == minMax[0]) {
							curMin = (curMin > minMax[0] ? minMax[0] : curMin);
						}
						if (curMax != curMax) { // NaN
							curMax = minMax[1];
						}
						else if (minMax[1] == minMax[1]) {
							curMax = (curMax > minMax[1] ? curMax : minMax[1]);
						}
					}
					else {
						// When time data exists, values come from a stream bounded by bars at the
						// padding edges rather than from the array.
						Stream<Object> formulaValues = null;
						if (formulaTimeData != null) {
							// With both paddings above one, the stream starts inclusively at bar
							// extraBefore-1 and stops exclusively at bar length-(extraAfter-1);
							// for example, with 100 bars and both paddings at 3, that is from bar
							// 2 up to bar 98.
							if (extraBefore > 1 && extraAfter > 1 && data.length > extraBefore - 1 && data.length >= extraAfter - 1) {
								formulaValues = formulaTimeData.getFormulaValuesStream(data[extraBefore - 1], true, data[(data.length - (extraAfter - 1))], false, i);
							}
							else if (extraBefore > 1 && data.length > extraBefore - 1) {
								formulaValues = formulaTimeData.getFormulaValuesStreamFrom(data[extraBefore - 1], true, i);
							}
							else if (extraAfter > 1 && data.length >= extraAfter - 1) {
								formulaValues = formulaTimeData.getFormulaValuesStreamTo(data[data.length - (extraAfter - 1)], false, i);
							}
							else {
								formulaValues = formulaTimeData.getFormulaValuesStream(i);
							}
						}

						if (formulaOutput[i] instanceof int[]) {
							FormulasMinMax formulasMinMax;
							if (formulaValues != null) {
								// Nulls are mapped to the MIN_VALUE sentinel and filtered out. An
								// empty stream reports min MAX_VALUE and max MIN_VALUE, so the min
								// is rewritten to the sentinel and both ends then mean no value.
								IntSummaryStatistics stat = formulaValues.mapToInt(v -> v != null ? (int)v : Integer.MIN_VALUE).filter(v -> v != Integer.MIN_VALUE).summaryStatistics();
								formulasMinMax = new FormulasMinMax(stat.getMin() != Integer.MAX_VALUE ? stat.getMin() : Integer.MIN_VALUE, stat.getMax());
							}
							else {
								int[] intValues = (int[])formulaOutput[i];
								formulasMinMax = calculateIntegerMinMax(intValues);
							}
							// A NaN accumulator is seeded from the first usable int range, and a
							// MIN_VALUE sentinel result leaves it NaN.
							if (curMin != curMin) {
								curMin = (formulasMinMax.min != Integer.MIN_VALUE ? formulasMinMax.min : Double.NaN);
							}
							else if (formulasMinMax.min != Integer.MIN_VALUE) {
								curMin = (curMin > formulasMinMax.min ? formulasMinMax.min : curMin);
							}
							if (curMax != curMax) {
								curMax = (formulasMinMax.max != Integer.MIN_VALUE ? formulasMinMax.max : Double.NaN);
							}
							else if (formulasMinMax.max != Integer.MIN_VALUE) {
								curMax = (curMax > formulasMinMax.max ? curMax : formulasMinMax.max);
							}
						}
						else if (formulaOutput[i] instanceof double[]) {
							FormulasMinMax formulasMinMax;
							if (formulaValues != null) {
								DoubleSummaryStatistics stat = 
										formulaValues
											.mapToDouble(v -> v != null ? (double)v : Double.NaN)
											.filter(v -> !Double.isNaN(v))
											.summaryStatistics();
								// An empty double summary reports +Infinity min and -Infinity max,
								// and both are turned into NaN so they count as no value.
								formulasMinMax = new FormulasMinMax(!Double.isInfinite(stat.getMin()) ? stat.getMin(): Double.NaN,
										!Double.isInfinite(stat.getMax()) ? stat.getMax() : Double.NaN);
							}
							else {
								double[] doubleValues = (double[])formulaOutput[i];
								formulasMinMax = calculateDoubleMinMax(doubleValues);
							}
							if (curMin != curMin) {
								curMin = formulasMinMax.min;
							}
							else if (formulasMinMax.min == formulasMinMax.min) {
								curMin = (curMin > formulasMinMax.min ? formulasMinMax.min : curMin);
							}
							if (curMax != curMax) {
								curMax = formulasMinMax.max;
							}
							else if (formulasMinMax.max == formulasMinMax.max) {
								curMax = (curMax > formulasMinMax.max ? curMax : formulasMinMax.max);
							}
						}
						else if (formulaOutput[i] instanceof IBar[]) {
							IBar[] candles = (IBar[])formulaOutput[i];							
							FormulasMinMax formulasMinMax;
							// Line-style candle outputs are ranged on close prices only.
							if (drawingStyle.isOutputAsLine()) {
								if (formulaValues != null) {
									DoubleSummaryStatistics stat = formulaValues.mapToDouble(v -> v != null ? ((IBar)v).getClose() : Double.NaN).filter(v -> !Double.isNaN(v)).summaryStatistics();
									formulasMinMax = new FormulasMinMax(!Double.isInfinite(stat.getMin()) ? stat.getMin(): Double.NaN,
											!Double.isInfinite(stat.getMax()) ? stat.getMax() : Double.NaN);
								}
								else {
									// Null candles leave NaN in the array, so they are skipped.
									double[] doubles = new double[candles.length]; 
									Arrays.fill(doubles, Double.NaN);
									for (int k = 0; k < candles.length; k++) {
										if (candles[k] != null) {
											doubles[k] = candles[k].getClose();
										}
									}
									formulasMinMax = calculateDoubleMinMax(doubles);
								}
							}
							else if (drawingStyle == DrawingStyle.CANDLES) {
								if (formulaValues != null) {
									// The stream is collected once because lows and highs each
									// need their own pass and a stream can be consumed only once.
									List<Object> formulaValuesList = formulaValues.collect(Collectors.toList());
									double min = formulaValuesList.stream().mapToDouble(v -> v != null ? ((IBar)v).getLow() : Double.NaN).filter(v -> !Double.isNaN(v)).min().orElse(Double.NaN);
									double max = formulaValuesList.stream().mapToDouble(v -> v != null ? ((IBar)v).getHigh() : Double.NaN).filter(v -> !Double.isNaN(v)).max().orElse(Double.NaN);
									formulasMinMax = new FormulasMinMax(min, max);
								}
								else {
									formulasMinMax = calculateIBarMinMax(candles, 0, candles.length-1);
								}
							}
							else {
								// Any other candle drawing style contributes no range.
								formulasMinMax = new FormulasMinMax(Double.NaN, Double.NaN);
							}
							if (curMin != curMin) {
								curMin = formulasMinMax.min;
							}
							else if (formulasMinMax.min == formulasMinMax.min) {
								curMin = (curMin > formulasMinMax.min ? formulasMinMax.min : curMin);
							}
							if (curMax != curMax) {
								curMax = formulasMinMax.max;
							}
							else if (formulasMinMax.max == formulasMinMax.max) {
								curMax = (curMax > formulasMinMax.max ? curMax : formulasMinMax.max);
							}
						}
					}
					// The histogram flag is set whether or not this output produced a range.
					if (drawingStyle == DrawingStyle.HISTOGRAM) {
						isHistogramUsed = true;
					}
				}
			}
			// Histograms are drawn from zero, so an all-positive range is stretched down to it;
			// for example, 3..7 becomes 0..7.
			if (isHistogramUsed && curMin > 0) {
				curMin = 0;
			}
			// An incomplete range is not stored, so isFormulasMinMaxEmpty reports true and the min
			// and max getters fall back to 0.
			if (curMin != curMin || curMax != curMax) {
				continue;
			}
			this.formulaOutputsMinMax.put(indicatorId, new FormulasMinMax(curMin, curMax));
		}
	}

	/**
	 * Integer.MIN_VALUE marks a missing int value both in the input and in the accumulators.
	 */
	private FormulasMinMax calculateIntegerMinMax(int[] intValues) {
		int curMin = Integer.MIN_VALUE;
		int curMax = Integer.MIN_VALUE;
		// Scans from index extraBefore-1 up to, but not including, length-(extraAfter-1); for
		// example, with 100 values, extraBefore 5 and extraAfter 3, that is indices 4..97.
		for (int i = (extraBefore > 0 ? extraBefore - 1 : 0), j = (intValues.length - (extraAfter > 0 ? extraAfter - 1 : 0)); i < j; i++) {
			int curValue = intValues[i];
			if (curValue != Integer.MIN_VALUE) {
				if (curMin == Integer.MIN_VALUE) {
					curMin = curValue;
				}
				if (curMax == Integer.MIN_VALUE) {
					curMax = curValue;
				}
				curMin = (curMin > curValue ? curValue : curMin);
				curMax = (curMax > curValue ? curMax : curValue);
			}
		}
		// A flat range, or one with no values where both ends stay MIN_VALUE, is replaced by 1..2;
		// for example, values all equal to 5 give 1..2.
		if (curMin == curMax) {
			curMin = 1;
			curMax = 2;
		}
		return new FormulasMinMax(curMin, curMax);
	}
	
	/**
	 * Same window as the int scan. NaN entries are skipped, and if none remain both ends stay NaN.
	 */
	private FormulasMinMax calculateDoubleMinMax(double[] doubleValues) {
		double curMin = Double.NaN;
		double curMax = Double.NaN;
		for (int i = (extraBefore > 0 ? extraBefore - 1 : 0), j = (doubleValues.length - (extraAfter > 0 ? extraAfter - 1 : 0)); i < j; i++) {
			double curValue = doubleValues[i];
			if (curValue == curValue) {
				if (curMin != curMin) {
					curMin = curValue;
				}
				if (curMax != curMax) {
					curMax = curValue;
				}
				curMin = (curMin > curValue ? curValue : curMin);
				curMax = (curMax > curValue ? curMax : curValue);
			}
		}
		return new FormulasMinMax(curMin, curMax);
	}

	/**
	 * Both indices are inclusive, null bars are skipped, and the range runs from the lowest low to
	 * the highest high, NaN if every bar is null.
	 */
	private FormulasMinMax calculateIBarMinMax(IBar[] bars, int startIndex, int endIndex) {
		double curLow = Double.NaN;
		double curHigh = Double.NaN;
		for (int i = startIndex, j = endIndex; i <= j; i++) {
			IBar curValue = bars[i];
			if (curValue != null) {
				double high = curValue.getHigh();
				double low = curValue.getLow();
				if (curLow != curLow) {
					curLow = low;
				}
				if (curHigh != curHigh) {
					curHigh = high;
				}
				curLow = (curLow > low ? low : curLow);
				curHigh = (curHigh > high ? curHigh : high);
			}
		}
		return new FormulasMinMax(curLow, curHigh);
	}
	
	@Override
	public int getExtraBeforeDataCount() {
		return extraBefore;
	}

	@Override
	public int getExtraAfterDataCount() {
		return extraAfter;
	}

	@Override
	public double[] getFormulaOutputDouble(int id, int outputNumber) {
		if (formulaOutputs == null) {
			return emptyFormulasOutputs;
		}
		Object[] objects = formulaOutputs.get(id);
		if (objects == null) {
			return emptyFormulasOutputs;
		}
		// The cast fails with ClassCastException if this output is not a double array, and an
		// outputNumber beyond the outputs throws an index exception.
		return (double[])objects[outputNumber];
	}

	@Override
	public int[] getFormulaOutputInt(int id, int outputNumber) {
		if (formulaOutputs == null) {
			// Unlike the double variant, each call allocates its own empty array.
			return new int[0];
		}
		Object[] formulaOutput = formulaOutputs.get(id);
		if (formulaOutput == null) {
			return new int[0];
		}
		return (int[])formulaOutput[outputNumber];
	}

	@Override
	public IFormulaTimeData getFormulaTimeData(int id) {
		if (formulasTimeData == null) {
			return null;
		}
		return formulasTimeData.get(id);
	}

	@Override
	public boolean isFormulasMinMaxEmpty(Integer indicatorId) {
		// True both when no outputs were given and when the stored range for this id was dropped
		// as NaN.
		return formulaOutputsMinMax == null || formulaOutputsMinMax.get(indicatorId) == null;
	}

	@Override
	public double getFormulasMinFor(Integer indicatorId) {
		if (formulaOutputsMinMax == null) {
			// Zero stands in for an absent range; callers can tell the two apart through
			// isFormulasMinMaxEmpty.
			return 0;
		}
		FormulasMinMax formulasMinMax = formulaOutputsMinMax.get(indicatorId);
		if (formulasMinMax == null) {
			return 0;
		}
		return formulasMinMax.min;
	}

	@Override
	public double getFormulasMaxFor(Integer indicatorId) {
		if (formulaOutputsMinMax == null) {
			return 0;
		}
		FormulasMinMax formulasMinMax = formulaOutputsMinMax.get(indicatorId);
		if (formulasMinMax == null) {
			return 0;
		}
		return formulasMinMax.max;
	}

	/**
	 * Immutable pair of bounds. Integer ranges are stored widened to double and may still hold the
	 * MIN_VALUE sentinel.
	 */
	protected static class FormulasMinMax {
		final double min;
		final double max;

		public FormulasMinMax(double curMin, double curMax) {
			this.min = curMin;
			this.max = curMax;
		}
	}

	@Override
	public long getFrom() {
		return from;
	}

	@Override
	public long getTo() {
		return to;
	}

    @Override
    public Object getFormulaValue(int indicatorId, int outputIdx, long time) {
        if(indicators == null) {
            return null;
        }
        
        IndicatorWrapper wrapper = indicators.get(indicatorId);
        if (wrapper == null){
            return null;
        }

        // Positive shifts read an earlier bar's value and negative shifts a later one; the shift
        // array is indexed by output.
        int shift = wrapper.getOutputShifts()[outputIdx];

        IFormulaTimeData formulaTimeData = getFormulaTimeData(wrapper.getId());
        if(formulaTimeData != null) {
            ITimedData formulaBar = formulaTimeData.getFormulaBar(time);
            
            if (formulaBar != null) {
                // With a positive shift, a time after the start of the found bar gets no value
                // unless the display mode is EACH_BAR.
                if(shift > 0 && time > formulaBar.getTime() && wrapper.getDisplayMode() != DisplayMode.EACH_BAR) {
                    formulaBar = null;
                }
            }

            if (formulaBar != null) {
                if (shift > 0) {
                    // Walks back shift bars before the found bar; for example, a shift of 2 lands
                    // two bars earlier, and too few earlier bars make the result null.
                    Iterator<ITimedData> iterator = formulaTimeData.headSet(formulaBar, false).descendingIterator();
                    int s;
                    for (s = shift; iterator.hasNext() && s > 0; s--) {
                        formulaBar = iterator.next();
                    }
                    if (s > 0) {
                        formulaBar = null;
                    }
                }
                else if (shift < 0) {
                    // Walks forward one bar for each unit of negative shift, with the same null
                    // result when bars run out.
                    Iterator<ITimedData> iterator = formulaTimeData.tailSet(formulaBar, false).iterator();
                    int s;
                    for (s = shift; iterator.hasNext() && s < 0; s++) {
                        formulaBar = iterator.next();
                    }
                    if (s < 0) {
                        formulaBar = null;
                    }
                }
            }
            
            Object value = null;
            if (formulaBar != null) {
                value = formulaTimeData.getFormulaValue(formulaBar, outputIdx);
            }
            return value;
        }
        
        // Without time data, the value comes from the output arrays: the bar index for the time,
        // moved back by the shift, so index 10 with shift 2 reads index 8.
        int index = getIndicatorDataIndex(time);
        if(index >= 0){
            index -= shift;
        }
        if(index < 0 || index >= data.length){
            return null;
        }


        IIndicator indicator = wrapper.getIndicator();
        OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(outputIdx);
        try{
            // Each output type is read from its own array type. A NaN double becomes null, and a
            // type with no case falls through to null.
            switch (outputParameterInfo.getType()) {
            case CANDLE:
                IBar[] formulaData = (IBar[]) formulaOutputs.get(wrapper.getId())[outputIdx];
                return formulaData[index];
            case DOUBLE:
                double[] formulaData2 = (double[]) formulaOutputs.get(wrapper.getId())[outputIdx];
                double value = formulaData2[index];
                if( value != value){
                    return null;
                }
                return value;
            case INT:
                int[] formulaData3 = (int[]) formulaOutputs.get(wrapper.getId())[outputIdx];
                return formulaData3[index];
            case OBJECT:
                Object[] formulaData4 = (Object[]) formulaOutputs.get(wrapper.getId())[outputIdx];
                return formulaData4[index];
            }
        }catch(IndexOutOfBoundsException ex){
            LOGGER.debug("Error getting formula value.", ex);
            return null;
        }
        return null;
    }

    /**
     * Returns -1 for times outside from..to and otherwise whatever TimeDataUtils.strictTimeIndex
     * finds in data.
     */
    protected int getIndicatorDataIndex(long time) {
        if (time < getFrom() || time > getTo()) {
            return -1;
        }

        int index = TimeDataUtils.strictTimeIndex(data, time);
        return index;
    }
    
    /**
     * Reports whether the output fell from the previous bar to this one, using the same shift
     * handling as getFormulaValue; null means the answer is not available.
     */
    @Override
    public Boolean isFormulaDowntrendAt(int indicatorId, int outputIdx, long time) {
        if(indicators == null) {
            return null;
        }
        
        IndicatorWrapper wrapper = indicators.get(indicatorId);
        if (wrapper == null){
            return null;
        }

        int shift = wrapper.getOutputShifts()[outputIdx];

        IFormulaTimeData formulaTimeData = getFormulaTimeData(wrapper.getId());
        if(formulaTimeData != null) {
            ITimedData formulaBar = formulaTimeData.getFormulaBar(time);
            ITimedData formulaPrevBar = null;
            
            if (formulaBar != null) {
                if(shift > 0 && time > formulaBar.getTime() && wrapper.getDisplayMode() != DisplayMode.EACH_BAR) {
                    formulaBar = null;
                }
            }

            if (formulaBar != null) {
                if (shift > 0) {
                    Iterator<ITimedData> iterator = formulaTimeData.headSet(formulaBar, false).descendingIterator();
                    int s;
                    for (s = shift; iterator.hasNext() && s > 0; s--) {
                        formulaBar = iterator.next();
                    }
                    if (s > 0) {
                        formulaBar = null;
                    }
                }
                else if (shift < 0) {
                    Iterator<ITimedData> iterator = formulaTimeData.tailSet(formulaBar, false).iterator();
                    int s;
                    for (s = shift; iterator.hasNext() && s < 0; s++) {
                        formulaBar = iterator.next();
                    }
                    if (s < 0) {
                        formulaBar = null;
                    }
                }
            }
            
            Object value = null;
            Object prevValue = null;
            if (formulaBar != null) {
                value = formulaTimeData.getFormulaValue(formulaBar, outputIdx);
                // The previous value comes from the bar before the shifted bar, not from the bar
                // before the queried time.
                formulaPrevBar = formulaTimeData.getPrevFormulaBar(formulaBar);
            }
            if (formulaPrevBar != null) {
                prevValue = formulaTimeData.getFormulaValue(formulaPrevBar, outputIdx);
            }
            // Values that are not both numbers give false rather than null, unlike the array path
            // below.
            if ((value instanceof Number) && (prevValue instanceof Number)) {
                return ((Number)value).doubleValue() < ((Number)prevValue).doubleValue();
            }
            else {
                return false;
            }
        }
        
        int index = getIndicatorDataIndex(time);
        index -= shift;
        if(index < 0 || index >= data.length){
            return null;
        }
        // The first bar has no predecessor, so it is compared as if it were index 1 against index
        // 0.
        if(index == 0) index = 1;

        IIndicator indicator = wrapper.getIndicator();
        OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(outputIdx);
        try{
            // Candle and object outputs have no downtrend answer. For doubles, a NaN on either
            // side gives null, and ints are compared directly.
            switch (outputParameterInfo.getType()) {
            case CANDLE:
                return null;
            case DOUBLE:
                double[] formulaData2 = (double[]) formulaOutputs.get(wrapper.getId())[outputIdx];
                double value1 = formulaData2[index - 1];
                double value2 = formulaData2[index];
                if(value1 != value1 || value2 != value2){
                    return null;
                }
                return value2 < value1;
            case INT:
                int[] formulaData3 = (int[]) formulaOutputs.get(wrapper.getId())[outputIdx];
                return formulaData3[index] < formulaData3[index - 1];
            case OBJECT:
                return null;
            }
        }catch(IndexOutOfBoundsException ex){
            LOGGER.debug("Error getting formula value.", ex);
            return null;
        }
        return null;
    }

    @Override
    public Object[] getFormulaOutputs(int id) {
        if (formulaOutputs == null) {
            return null;
        }
        return formulaOutputs.get(id);
    }

    @Override
    public boolean isContainsDataFor(int indicatorId){
    	if (formulaOutputs == null) {
    		return false;
    	}
    	return formulaOutputs.containsKey(indicatorId);
    }
}
