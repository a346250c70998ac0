/*
 * Declares queries over computed indicator formula outputs. Results are addressed by formula and
 * output id as whole arrays, by index, or by time. Formula min and max bounds and the from and to
 * span are also exposed. Formula min and max use a boxed Integer id, and the downtrend query
 * returns a boxed Boolean.
 */
package com.dalralix.charts.dataprovider.datasequence.indicator;

import com.dalralix.api.indicators.IFormulaTimeData;

public interface IIndicatorDataSequence {

    int getExtraBeforeDataCount();

    int getExtraAfterDataCount();

    double[] getFormulaOutputDouble(int formulaId, int outputId);

    int[] getFormulaOutputInt(int formulaId, int outputId);

    Object[] getFormulaOutputs(int index);

    IFormulaTimeData getFormulaTimeData(int index);

    boolean isFormulasMinMaxEmpty(Integer formulaId);

    double getFormulasMinFor(Integer formulaId);

    double getFormulasMaxFor(Integer formulaId);

    Object getFormulaValue(int formulaId, int outputId, long time);

    Boolean isFormulaDowntrendAt(int formulaId, int outputId, long time);

    long getFrom();

    long getTo();

    boolean isContainsDataFor(int formulaId);

}
