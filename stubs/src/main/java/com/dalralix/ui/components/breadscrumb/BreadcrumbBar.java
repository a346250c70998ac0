/*
 * Stand-in for the platform toolkit's breadcrumb bar: one button for each step of the path from
 * the root to the shown location. Clicking a step shows it and fires the property
 * "breadscrumbbar.location".
 */
package com.dalralix.ui.components.breadscrumb;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BreadcrumbBar<T> extends JPanel {

    private static final long serialVersionUID = 1L;
    public static final String LOCATION_PROPERTY = "breadscrumbbar.location";

    private final IBreadcrumbBarModel<T> model;
    private final JButton btnRootCaption = new JButton();
    private T shownLocation;

    public BreadcrumbBar(IBreadcrumbBarModel<T> model) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.model = model;
        setOpaque(false);
        btnRootCaption.setBorderPainted(false);
        btnRootCaption.setContentAreaFilled(false);
    }

    public JButton getBtnRootCaption() {
        return btnRootCaption;
    }

    public T getShownLocation() {
        return shownLocation;
    }

    public void setShownLocation(T location) {
        shownLocation = location;
        removeAll();
        List<T> path = location == null ? List.of() : model.getPath(location);
        for (int i = 0; i < path.size(); i++) {
            final T step = path.get(i);
            JButton button;
            if (i == 0) {
                button = btnRootCaption;
                for (java.awt.event.ActionListener l : button.getActionListeners()) {
                    button.removeActionListener(l);
                }
                if (button.getText().isEmpty()) {
                    button.setText(model.getCaption(step));
                }
            } else {
                add(new JLabel(">"));
                button = new JButton(model.getCaption(step));
                button.setBorderPainted(false);
                button.setContentAreaFilled(false);
            }
            button.addActionListener(e -> select(step));
            add(button);
        }
        revalidate();
        repaint();
    }

    private void select(T step) {
        T old = shownLocation;
        setShownLocation(step);
        firePropertyChange(LOCATION_PROPERTY, old, step);
    }
}
