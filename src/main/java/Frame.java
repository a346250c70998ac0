/*
 * Shows an undecorated, visible window with the given title, centred and raised.
 */
import javax.swing.JFrame;

final class Frame extends JFrame {

	private static final long serialVersionUID = 1L;

	Frame(String title) {
		super(title);

		setUndecorated(true);
		setVisible(true);
		setLocationRelativeTo(null);
		toFront();
	}
}
