/*
 * Handles mouse, focus and key input on one sub-indicator panel to drive two gestures: shift-drag
 * selection of drawings in a rectangle and, when the cross cursor is visible, measuring between
 * two time/value points. mousePressed starts a gesture by writing its first point and this panel's
 * sub-window id into the shared MouseControllerMetaDrawingsState. mouseDragged records the second
 * point and repaints, and release, focus loss or Escape end the gesture through finishAction.
 * Every step checks the stored panel id against this panel's, so other panels' controllers sharing
 * the state ignore the gesture. Dragging out past a side edge scrolls the chart, and moveTimeFrame
 * keeps the anchored point on its data.
 */
package com.dalralix.charts.listeners.zoomtoarea;

import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.chartbuilder.ChartScrollingSupport;
import com.dalralix.charts.chartbuilder.ChartState;
import com.dalralix.charts.chartbuilder.GuiRefresher;
import com.dalralix.charts.chartbuilder.IMainOperationManager;
import com.dalralix.charts.chartbuilder.MouseControllerMetaDrawingsState;
import com.dalralix.charts.chartbuilder.SubIndicatorGroup;
import com.dalralix.charts.drawings.IDrawingsManagerContainer;
import com.dalralix.charts.mappers.time.ITimeToXMapper;
import com.dalralix.charts.mappers.value.IValueToYMapper;
import com.dalralix.charts.mappers.value.SubValueToYMapper;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

public class SubMetaDrawingsMouseController implements MetaDrawingsMouseController {

    private final SubIndicatorGroup subIndicatorGroup;
    private final ChartState chartState;
    private final MouseControllerMetaDrawingsState mouseControllerMetaDrawingState;
    private final MetaDrawingsActionListener metaDrawingsActionListener;
    private final IMainOperationManager mainOperationManager;
    private final GuiRefresher guiRefresher;
    private final ITimeToXMapper timeToXMapper;
    private final SubValueToYMapper subValueToYMapper;
    private final IDrawingsManagerContainer drawingsManagerContainer;

    /**
     * Component that received the last unconsumed press; release and focus loss clear it, and
     * while it is null mouseExited does nothing and mouseEntered skips stopping the scroll.
     */
    private Component draggingSource;
    private ChartScrollingSupport scrollingSupport;

    public SubMetaDrawingsMouseController(SubIndicatorGroup subIndicatorGroup,
                                           ChartState chartState,
                                           MouseControllerMetaDrawingsState mouseControllerMetaDrawingsState,
                                           MetaDrawingsActionListener metaDrawingsActionListener,
                                           IMainOperationManager mainOperationManager,
                                           GuiRefresher guiRefresher,
                                           ITimeToXMapper timeToXMapper, SubValueToYMapper subValueToYMapper,
                                           IDrawingsManagerContainer drawingsManagerContainer) {
        this.subIndicatorGroup = subIndicatorGroup;
        this.chartState = chartState;
        this.mouseControllerMetaDrawingState = mouseControllerMetaDrawingsState;
        this.metaDrawingsActionListener = metaDrawingsActionListener;
        this.mainOperationManager = mainOperationManager;
        this.guiRefresher = guiRefresher;
        this.timeToXMapper = timeToXMapper;
        this.subValueToYMapper = subValueToYMapper;
        this.drawingsManagerContainer = drawingsManagerContainer;
    }

    /**
     * Created on first use with whatever draggingSource holds at that moment, then reused for all
     * later gestures; its scroll callback is moveTimeFrame.
     */
    private ChartScrollingSupport getScrollingSupport() {
        if (null == scrollingSupport) {
            scrollingSupport = new ChartScrollingSupport(draggingSource, this::moveTimeFrame);
        }
        return scrollingSupport;
    }

    @Override
    public void mousePressed(MouseEvent e) {

        if (e.isConsumed()) {
            return;
        }

        // Recorded before the popup-trigger check, so popup presses also set it, though they start
        // no gesture.
        draggingSource = (Component) e.getSource();

        if (e.isPopupTrigger()) {
            return;
        }

        // Selection keeps its first point in component pixels, unlike measuring, which keeps time
        // and value.
        if (e.isShiftDown()) {

            mouseControllerMetaDrawingState.setSelectingDrawings(true);
            mouseControllerMetaDrawingState.setSelectingDrawingsFirstPoint(e.getPoint());
            mouseControllerMetaDrawingState.setSelectingDrawingsPanelId(subIndicatorGroup.getSubWindowId());

            e.consume();

        } else if (chartState.isMouseCrossCursorVisible()) {

            // Measuring needs a shared value-to-Y mapper for the panel's basic indicators; with
            // none, the press stays unconsumed and no gesture starts.
            IValueToYMapper valueToYMapper = null;
            List<IndicatorWrapper> basicWrappers = subIndicatorGroup.getBasicSubIndicators();
            if (basicWrappers != null && !basicWrappers.isEmpty()) {
                valueToYMapper = subValueToYMapper.getSharedMapper(basicWrappers);
            }
            if (valueToYMapper == null) {
                return;
            }

            // Converting to time and value here keeps the start of the measurement attached to the
            // data when the chart scrolls later.
            final long timeFrom = timeToXMapper.tx(e.getPoint().x, false);
            final double valueFrom = valueToYMapper.vy(0, e.getPoint().y);

            mouseControllerMetaDrawingState.setMeasuringCandles(true);
            mouseControllerMetaDrawingState.setMeasuringCandlesFirstPoint(timeFrom, valueFrom);
            mouseControllerMetaDrawingState.setMeasuringCandlesPanelId(subIndicatorGroup.getSubWindowId());

            e.consume();

        }
    }

    @Override
    public int mouseMoved(MouseEvent e) {
        return 0;
    }

    /**
     * Returns 0 on every path, whether or not the drag was used.
     */
    @Override
    public int mouseDragged(MouseEvent e) {

        if (e.isConsumed()) {
            return 0;
        }

        if (mouseControllerMetaDrawingState.isSelectingDrawings()
                && mouseControllerMetaDrawingState.getSelectingDrawingsPanelId() == subIndicatorGroup.getSubWindowId()) {

            // A null second point means no drag has happened yet in this selection, so
            // selectingDrawingsStarted fires on the first drag only.
            if (null == mouseControllerMetaDrawingState.getSelectingDrawingsSecondPoint()) {
                metaDrawingsActionListener.selectingDrawingsStarted();
            }

            mouseControllerMetaDrawingState.setSelectingDrawingsSecondPoint(e.getPoint());

            // Selection repaints only this sub panel, while measuring below repaints all content.
            guiRefresher.refreshSubContentBySubPanelId(subIndicatorGroup.getSubWindowId());

            drawingsManagerContainer.selectDrawingsInArea(
                    e.getComponent(),
                    mouseControllerMetaDrawingState.getSelectingDrawingsFirstPoint(),
                    mouseControllerMetaDrawingState.getSelectingDrawingsSecondPoint(),
                    subIndicatorGroup.getSubWindowId()
            );

            e.consume();

        } else if (mouseControllerMetaDrawingState.isMeasuringCandles()
                && mouseControllerMetaDrawingState.getMeasuringCandlesPanelId() == subIndicatorGroup.getSubWindowId()) {

            // A timeTo of -1 marks a measurement with no second point yet, so
            // measuringCandlesStarted fires on the first drag.
            if (mouseControllerMetaDrawingState.getMeasuringCandlesTimeTo() == -1L) {
                metaDrawingsActionListener.measuringCandlesStarted();
            }

            IValueToYMapper valueToYMapper = null;
            List<IndicatorWrapper> basicWrappers = subIndicatorGroup.getBasicSubIndicators();
            if (basicWrappers != null && !basicWrappers.isEmpty()) {
                valueToYMapper = subValueToYMapper.getSharedMapper(basicWrappers);
            }
            // Without a mapper, the drag is left unconsumed and the measurement keeps no second
            // point.
            if (valueToYMapper == null) {
                return 0;
            }

            final long timeTo = timeToXMapper.tx(e.getPoint().x, false);
            final double valueTo = valueToYMapper.vy(0, e.getPoint().y);

            mouseControllerMetaDrawingState.setMeasuringCandlesSecondPoint(timeTo, valueTo);

            guiRefresher.refreshAllContent();

            e.consume();
        }

        return 0;
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        completeAction(e);

    }

    @Override
    public void mouseExited(MouseEvent e) {

        if (e.isConsumed() || null == draggingSource) {
            return;
        }

        // Scrolling starts only when the pointer leaves within 10 pixels of the left or right edge
        // during this panel's gesture. Example: width 500, exit at x 495 > 490 scrolls; exit at x
        // 250 through the top does not.
        if ((e.getX() < 10 || e.getX() > draggingSource.getWidth() - 10)
                && ((mouseControllerMetaDrawingState.isSelectingDrawings()
                    && mouseControllerMetaDrawingState.getSelectingDrawingsPanelId() == subIndicatorGroup.getSubWindowId())
                || (mouseControllerMetaDrawingState.isMeasuringCandles()
                    && mouseControllerMetaDrawingState.getMeasuringCandlesPanelId() == subIndicatorGroup.getSubWindowId()))) {

            getScrollingSupport().startScrolling(e.getPoint());
            e.consume();

        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

        // Coming back into the component stops edge scrolling, so the chart moves only while the
        // pointer is outside.
        if (null != draggingSource) {
            getScrollingSupport().stopScrolling();
        }
    }

    /**
     * Scrolling is stopped and the source cleared first, so scrolling never outlives the mouse
     * button. If another listener already consumed the release, the gesture still ends, but its
     * last point is not applied.
     */
    private void completeAction(MouseEvent e) {

        if (null != draggingSource) {
            getScrollingSupport().stopScrolling();

            draggingSource = null;
        }

        if (e.isConsumed()) {
            finishAction(e);
            return;
        }

        if (mouseControllerMetaDrawingState.isSelectingDrawings()
                && mouseControllerMetaDrawingState.getSelectingDrawingsPanelId() == subIndicatorGroup.getSubWindowId() ) {

            // The release point becomes the final corner only if a drag already set one; a plain
            // shift-click selects nothing.
            if (null != mouseControllerMetaDrawingState.getSelectingDrawingsSecondPoint()) {

                mouseControllerMetaDrawingState.setSelectingDrawingsSecondPoint(e.getPoint());

                guiRefresher.refreshSubContentBySubPanelId(subIndicatorGroup.getSubWindowId());

                drawingsManagerContainer.selectDrawingsInArea(
                        e.getComponent(),
                        mouseControllerMetaDrawingState.getSelectingDrawingsFirstPoint(),
                        mouseControllerMetaDrawingState.getSelectingDrawingsSecondPoint(),
                        subIndicatorGroup.getSubWindowId()
                );

            }
        }

        // The release is consumed only when a gesture with a second point ended; a press without a
        // drag lets the release pass on.
        final boolean wasSomeActionFinished = finishAction(e);

        if (wasSomeActionFinished) {
            e.consume();
        }
    }

    /**
     * Ends whichever gesture belongs to this panel, checking selection before measuring. It clears
     * the flag in every case, but only a gesture that got a second point fires its ended callback
     * and repaints. It takes a ComponentEvent so focus loss can use it as well.
     */
    private boolean finishAction(final ComponentEvent e) {

        boolean wasSomeActionFinished = false;

        if (mouseControllerMetaDrawingState.isSelectingDrawings() && mouseControllerMetaDrawingState.getSelectingDrawingsPanelId() == subIndicatorGroup.getSubWindowId()) {

            wasSomeActionFinished = null != mouseControllerMetaDrawingState.getSelectingDrawingsSecondPoint();

            mouseControllerMetaDrawingState.setSelectingDrawings(false);

            if (wasSomeActionFinished) {
                metaDrawingsActionListener.selectingDrawingsEnded();

                guiRefresher.refreshSubContentBySubPanelId(subIndicatorGroup.getSubWindowId());
            }
        } else if (mouseControllerMetaDrawingState.isMeasuringCandles() && mouseControllerMetaDrawingState.getMeasuringCandlesPanelId() == subIndicatorGroup.getSubWindowId()) {

            wasSomeActionFinished = mouseControllerMetaDrawingState.getMeasuringCandlesTimeTo() != -1;

            mouseControllerMetaDrawingState.setMeasuringCandles(false);

            if (wasSomeActionFinished) {
                metaDrawingsActionListener.measuringCandlesEnded();

                guiRefresher.refreshAllContent();
            }
        }

        return wasSomeActionFinished;
    }

    /**
     * Called by ChartScrollingSupport for each scroll step; it does nothing unless this panel owns
     * the running gesture.
     */
    private void moveTimeFrame(final int xFrom, final int xTo, final int yFrom, final int yTo) {

        if (mouseControllerMetaDrawingState.isSelectingDrawings() && mouseControllerMetaDrawingState.getSelectingDrawingsPanelId() == subIndicatorGroup.getSubWindowId()) {

            // keep the first point at the same time while the chart scrolls
            Point p2 = mouseControllerMetaDrawingState.getSelectingDrawingsFirstPoint();
            // Reads the time under the first corner before the time frame moves, then maps it back
            // to pixels after the move. Example: corner at x 100 over time T; once T maps to x 60,
            // the corner moves to 60 and the rectangle still covers T.
            long time2 = timeToXMapper.tx(p2.x, false);

            mainOperationManager.moveTimeFrame(xTo, xFrom, yFrom, yTo, false, null);

            int x2New = Math.round(timeToXMapper.xt(time2, false));
            if (x2New != p2.x) {
                // Writes into the point object returned by the state, and repaints only when the
                // corner actually moved.
                p2.x = x2New;

                guiRefresher.refreshSubContentBySubPanelId(subIndicatorGroup.getSubWindowId());
            }

        } else if (mouseControllerMetaDrawingState.isMeasuringCandles() && mouseControllerMetaDrawingState.getMeasuringCandlesPanelId() == subIndicatorGroup.getSubWindowId()) {

            // keep the second point at the same screen position while the chart scrolls
            long time2 = mouseControllerMetaDrawingState.getMeasuringCandlesTimeTo();
            double value2 = mouseControllerMetaDrawingState.getMeasuringCandlesValueTo();
            // NaN stands for "no second point", so a measurement without a drag is left as it is.
            float x2 = Float.NaN;

            if (time2 != -1) {
                x2 = timeToXMapper.xt(time2, false);
            }

            mainOperationManager.moveTimeFrame(xTo, xFrom, yFrom, yTo, false, null);

            if (!Float.isNaN(x2)) {
                // The same pixel x is turned into a new time after the move, so the end of the
                // measurement follows the data under the cursor while its value is kept.
                time2 = timeToXMapper.tx(x2, false);

                mouseControllerMetaDrawingState.setMeasuringCandlesSecondPoint(time2, value2);

                guiRefresher.refreshAllContent();
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // ignore
    }

    /**
     * Ends the gesture like a release but takes no final point from an event, and consumes
     * nothing.
     */
    @Override
    public void focusLost(FocusEvent e) {

        if (null != draggingSource) {
            getScrollingSupport().stopScrolling();

            draggingSource = null;
        }

        finishAction(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {

        if (e.isConsumed()) {
            return;
        }

        boolean wasSomeActionFinished = false;

        // Escape cancels only a selection on this panel; a running measurement is not ended by
        // keys.
        if (mouseControllerMetaDrawingState.isSelectingDrawings()
                && mouseControllerMetaDrawingState.getSelectingDrawingsPanelId() == subIndicatorGroup.getSubWindowId()
                && KeyEvent.VK_ESCAPE == e.getKeyCode()) {

            wasSomeActionFinished = mouseControllerMetaDrawingState.getSelectingDrawingsSecondPoint() != null;

            mouseControllerMetaDrawingState.setSelectingDrawings(false);

            if (wasSomeActionFinished) {
                metaDrawingsActionListener.selectingDrawingsEnded();

                guiRefresher.refreshSubContentBySubPanelId(subIndicatorGroup.getSubWindowId());
            }
        }

        // The key is consumed only when a dragged selection ended, so Escape on a plain
        // shift-press still reaches other listeners.
        if (wasSomeActionFinished) {
            e.consume();
        }
    }
}
