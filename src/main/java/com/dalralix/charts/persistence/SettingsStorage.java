/*
 * Declares storage of the enabled-indicator list, with saving and removing of single entries and a
 * shared node-name constant.
 */
package com.dalralix.charts.persistence;

import java.util.List;

public interface SettingsStorage {

    public static final String COMMON_NODE = "common";

    List<EnabledIndicatorBean> getEnabledIndicators();

    void saveEnabledIndicator(EnabledIndicatorBean bean);

    void removeEnabledIndicator(EnabledIndicatorBean bean);
}
