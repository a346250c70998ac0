package com.dalralix.charts.drawings;

import com.dalralix.charts.mappers.time.ITimeToXMapper;
import com.dalralix.charts.mappers.value.IValueToYMapper;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntFunction;

/**
 * Stand-in for the platform chart window's drawings manager: each panel holds point drawings at a
 * time and a value; an area selection selects those whose point lies inside the rectangle.
 */
public class DrawingsManager implements IDrawingsManagerContainer {

    public static class Drawing {
        private final long time;
        private final double value;
        private volatile boolean selected;

        public Drawing(long time, double value) {
            this.time = time;
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public double getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private final Map<Integer, List<Drawing>> drawings = new ConcurrentHashMap<>();
    private final ITimeToXMapper timeToXMapper;
    private final IntFunction<IValueToYMapper> valueToYMappers;

    public DrawingsManager(ITimeToXMapper timeToXMapper, IntFunction<IValueToYMapper> valueToYMappers) {
        this.timeToXMapper = timeToXMapper;
        this.valueToYMappers = valueToYMappers;
    }

    public Drawing addDrawing(int subPanelId, long time, double value) {
        Drawing drawing = new Drawing(time, value);
        drawings.computeIfAbsent(subPanelId, id -> new CopyOnWriteArrayList<>()).add(drawing);
        return drawing;
    }

    public List<Drawing> getDrawings(int subPanelId) {
        return drawings.getOrDefault(subPanelId, new ArrayList<>());
    }

    @Override
    public void selectDrawingsInArea(Component component, Point first, Point second, int subPanelId) {
        Rectangle area = new Rectangle(first);
        area.add(second);
        IValueToYMapper valueToYMapper = valueToYMappers.apply(subPanelId);
        for (Drawing drawing : getDrawings(subPanelId)) {
            int x = Math.round(timeToXMapper.xt(drawing.time, false));
            int y = valueToYMapper.yv(drawing.value);
            drawing.selected = x >= area.x && x <= area.x + area.width && y >= area.y && y <= area.y + area.height;
        }
    }
}
