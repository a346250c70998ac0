package com.dalralix.charts.chartbuilder;

import java.awt.Component;
import java.awt.Point;

import javax.swing.Timer;

/**
 * Stand-in for the platform chart window's auto-scroll: while it runs, the time frame moves ten
 * pixels every 100 ms toward the edge the mouse left the component by.
 */
public class ChartScrollingSupport {
    public interface TimeFrameMover {
        void moveTimeFrame(int xFrom, int xTo, int yFrom, int yTo);
    }

    private final Component component;
    private final TimeFrameMover mover;
    private Timer timer;

    public ChartScrollingSupport(Component component, TimeFrameMover mover) {
        this.component = component;
        this.mover = mover;
    }

    public void startScrolling(Point point) {
        stopScrolling();
        int step = point.x < component.getWidth() / 2 ? -10 : 10;
        timer = new Timer(100, e -> mover.moveTimeFrame(point.x, point.x + step, point.y, point.y));
        timer.start();
    }

    public void stopScrolling() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
}
