/*
 * Holds the saved layout settings for one chart sub-panel: its id, its height, its scale and name
 * flags, and per-indicator min, max, padding and visibility maps keyed by indicator id. Boxed
 * fields use null to mean unset. The bean owns every map field: setters clear and refill it from
 * the argument, and getters return unmodifiable views, so the stored maps change only through the
 * setters. Besides a full constructor and a copying one, a merging constructor combines several
 * beans into one and renames indicator ids through a lookup map.
 */
package com.dalralix.charts.persistence;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores sub-panel bean.
 */
public class SubPanelBean {
    
    private final int id;
    private Integer height;
    private Boolean showSecondaryScale;
    private Boolean combineScales;
    private boolean verticalMovementEnabled;
    private final Map<Integer, Double> indicatorMinValues = new HashMap<>();
    private final Map<Integer, Double> indicatorMaxValues = new HashMap<>();
    private final Map<Integer, Double> indicatorPaddings  = new HashMap<>();
    private Boolean showIndicatorNames;
    private final Map<Integer, Set<Integer>> indicatorsVisibility = new HashMap<>();

    public SubPanelBean(int id) {
        // The result has a null height, false for every flag and empty maps.
        this(id, null, false, false, false, null, null, null, false, null);
    }

    /**
     * Null map arguments leave the matching map empty. Non-null ones are copied entry by entry
     * into the bean's own maps, and visibility sets are copied too, so later edits to the
     * arguments do not reach this bean.
     */
    public SubPanelBean(int id, Integer height, Boolean showSecondaryScale, Boolean combineScales, boolean verticalMovementEnabled, Map<Integer, Double> indicatorMinValues, Map<Integer, Double> indicatorMaxValues, Map<Integer, Double> indicatorPaddings, Boolean showIndicatorNames, Map<Integer, Set<Integer>> indicatorsVisibility) {
        this.id = id;
        this.height = height;
        this.showSecondaryScale = showSecondaryScale;
        this.combineScales = combineScales;
        this.verticalMovementEnabled = verticalMovementEnabled;
        setIndicatorMinValues(indicatorMinValues);
        setIndicatorMaxValues(indicatorMaxValues);
        setIndicatorPaddings(indicatorPaddings);
        this.showIndicatorNames = showIndicatorNames;
        setIndicatorsVisibility(indicatorsVisibility);
    }

    public SubPanelBean(SubPanelBean subPanelBean) {
        // Goes through the getters, whose read-only views the setters then copy, so the new bean
        // shares no map or set with the source.
        this(subPanelBean.getId(), subPanelBean.getHeight(), subPanelBean.isShowSecondaryScale(), subPanelBean.isCombineScales(), subPanelBean.isVerticalMovementEnabled(), subPanelBean.getIndicatorMinValues(), subPanelBean.getIndicatorMaxValues(), subPanelBean.getIndicatorPaddings(), subPanelBean.getShowIndicatorNames(), subPanelBean.getIndicatorsVisibility());
    }

    /**
     * Merges the sources in list order. Only indicator entries whose old id is a key of
     * indicatorIds are kept, stored under the mapped new id. When two sources map to the same new
     * id, the later source wins. An empty list gives id -1, a null height, null flags and empty
     * maps.
     */
    public SubPanelBean(List<SubPanelBean> sourcePanelBeans, Map<Integer, Integer> indicatorIds) {
        int id = -1;
        Integer height = null;
        Boolean showSecondaryScale = null;
        Boolean combineScales = null;
        boolean verticalMovementEnabled = false;
        Map<Integer, Double> indicatorPaddings = null;
        Boolean showIndicatorNames = null;
        Map<Integer, Set<Integer>> indicatorsVisibility = null;
        
        for (SubPanelBean curPanelBean : sourcePanelBeans) {
            // Takes the first source's id. A source whose id is -1 counts as unset, so the next
            // source's id is used instead.
            if (id == -1) {
                id = curPanelBean.getId();
            }

            // Keeps the largest non-null height. For example, heights null, 200 and 150 give 200.
            if (curPanelBean.getHeight() != null && (height == null || height < curPanelBean.getHeight())) {
                height = curPanelBean.getHeight();
            }
            
            // Once any source gives TRUE the flag stays TRUE; otherwise the last non-null value
            // wins. So false, null, true gives true, and false, null gives false.
            if (curPanelBean.isShowSecondaryScale() != null && !Boolean.TRUE.equals(showSecondaryScale)) {
                showSecondaryScale = curPanelBean.isShowSecondaryScale();
            }
            
            // Same rule as showSecondaryScale: TRUE sticks, else the last non-null value.
            if (curPanelBean.isCombineScales() != null && !Boolean.TRUE.equals(combineScales)) {
                combineScales = curPanelBean.isCombineScales();
            }
            
            // On if any source turns it on.
            verticalMovementEnabled = verticalMovementEnabled || curPanelBean.isVerticalMovementEnabled();
            
            // The map is created on the first source, so with no sources it stays null, and
            // setIndicatorPaddings turns null into an empty map.
            if (indicatorPaddings == null) {
                indicatorPaddings = new HashMap<>();
            }
            
            for (Map.Entry<Integer, Double> entry : curPanelBean.getIndicatorPaddings().entrySet()) {
                if (indicatorIds.containsKey(entry.getKey())) {
                    Integer newIndicatorId = indicatorIds.get(entry.getKey());
                    indicatorPaddings.put(newIndicatorId, entry.getValue());
                }
            }
            
            // Same TRUE-sticks rule as the scale flags.
            if (curPanelBean.getShowIndicatorNames() != null && !Boolean.TRUE.equals(showIndicatorNames)) {
                showIndicatorNames = curPanelBean.getShowIndicatorNames();
            }
            
            if (indicatorsVisibility == null) {
                indicatorsVisibility = new HashMap<>();
            }
            
            for (Map.Entry<Integer, Set<Integer>> entry : curPanelBean.getIndicatorsVisibility().entrySet()) {
                if (indicatorIds.containsKey(entry.getKey())) {
                    Integer newIndicatorId = indicatorIds.get(entry.getKey());
                    indicatorsVisibility.put(newIndicatorId, new HashSet<> (entry.getValue()));
                }
            }
        }
        
        this.id = id;
        this.height = height;
        this.showSecondaryScale = showSecondaryScale;
        this.combineScales = combineScales;
        this.verticalMovementEnabled = verticalMovementEnabled;
        setIndicatorPaddings(indicatorPaddings);
        this.showIndicatorNames = showIndicatorNames;
        setIndicatorsVisibility(indicatorsVisibility);
    }

    public int getId() {
        return id;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Boolean isShowSecondaryScale() {
        return showSecondaryScale;
    }

    public void setShowSecondaryScale(Boolean showSecondaryScale) {
        this.showSecondaryScale = showSecondaryScale;
    }

    public Boolean isCombineScales() {
        return combineScales;
    }

    public void setCombineScales(Boolean combineScales) {
        this.combineScales = combineScales;
    }

    public boolean isVerticalMovementEnabled() {
        return verticalMovementEnabled;
    }

    public void setVerticalMovementEnabled(boolean verticalMovementEnabled) {
        this.verticalMovementEnabled = verticalMovementEnabled;
    }

    /**
     * Read-only but live: the setters clear and refill this same map, so later setter calls show
     * through a view taken earlier.
     */
    public Map<Integer, Double> getIndicatorMinValues() {
        return Collections.unmodifiableMap(indicatorMinValues);
    }

    public Double getIndicatorMinValue(int indicatorId) {
        // Null when the indicator has no entry.
        return indicatorMinValues.get(indicatorId);
    }

    /**
     * Replaces all entries. Null leaves the map empty.
     */
    public void setIndicatorMinValues(Map<Integer, Double> minValues) {
        indicatorMinValues.clear();
        if (minValues != null) {
            indicatorMinValues.putAll(minValues);
        }
    }

    public Map<Integer, Double> getIndicatorMaxValues() {
        return Collections.unmodifiableMap(indicatorMaxValues);
    }

    public Double getIndicatorMaxValue(int indicatorId) {
        return indicatorMaxValues.get(indicatorId);
    }

    public void setIndicatorMaxValues(Map<Integer, Double> maxValues) {
        indicatorMaxValues.clear();
        if (maxValues != null) {
            indicatorMaxValues.putAll(maxValues);
        }
    }
    
    public Map<Integer, Double> getIndicatorPaddings() {
        return Collections.unmodifiableMap(indicatorPaddings);
    }

    public Double getIndicatorPadding(int indicatorId) {
        return indicatorPaddings.get(indicatorId);
    }

    public void setIndicatorPaddings(Map<Integer, Double> paddings) {
        indicatorPaddings.clear();
        if (paddings != null) {
            indicatorPaddings.putAll(paddings);
        }
    }

    public Boolean getShowIndicatorNames() {
        return showIndicatorNames;
    }

    public void setShowIndicatorNames(Boolean showIndicatorNames) {
        this.showIndicatorNames = showIndicatorNames;
    }

    /**
     * Both the map and each set stored in it are read-only.
     */
    public Map<Integer, Set<Integer>> getIndicatorsVisibility() {
        return Collections.unmodifiableMap(indicatorsVisibility);
    }

    /**
     * Each output-index set is copied and wrapped read-only before it is stored, so neither the
     * caller's map nor its sets are shared with this bean.
     */
    public void setIndicatorsVisibility(Map<Integer, Set<Integer>> indicatorsVisibility) {
        this.indicatorsVisibility.clear();
        if (indicatorsVisibility != null) {
            indicatorsVisibility.forEach((indicatorId, outputIndexes) -> {
                Set<Integer> set = this.indicatorsVisibility.put(indicatorId, Collections.unmodifiableSet(new HashSet<>(outputIndexes)));
            });
        }
    }
}
