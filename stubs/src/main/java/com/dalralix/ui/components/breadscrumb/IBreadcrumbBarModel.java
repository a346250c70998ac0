/*
 * Stand-in for the platform toolkit's breadcrumb model: the path from the root to a location and
 * the caption of each step.
 */
package com.dalralix.ui.components.breadscrumb;

import java.util.List;

public interface IBreadcrumbBarModel<T> {

    List<T> getPath(T location);

    String getCaption(T item);
}
