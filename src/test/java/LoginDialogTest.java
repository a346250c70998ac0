/*
 * Runs Starter.main with an empty password and auto-login off on a daemon thread, then drives the
 * dialogs it shows from the test thread. Windows are found by title; buttons, check boxes, the
 * captcha icon and the texts are found by a depth-first search of the component tree. The test
 * checks that an empty password brings an error dialog and that Exit ends Starter, leaving a code
 * in the port file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login dialog that Starter shows when auto-login is off.
 */
class LoginDialogTest
{
	@Test
	void emptyPasswordIsRefusedAndExitWritesCancelCode(@TempDir Path folder) throws Exception
	{
		File portFile = folder.resolve("port").toFile();
		Thread starter = new Thread(() -> Starter.main(new String[] { "user", "", "true", "false",
				portFile.getPath(), folder.resolve("cache").toString() }));
		// A daemon thread cannot keep the test JVM alive if Starter never returns.
		starter.setDaemon(true);
		starter.start();

		JDialog login = waitForDialog("FX Marketplace Platform");
		// The PIN option shows the captcha the client draws, with its Reload and Cancel areas.
		JCheckBox pinCode = checkBoxes(login).get(1);
		// invokeAndWait lets the click and the dialog's change finish on the event thread before
		// the icon is looked up; the second click turns the option off again.
		SwingUtilities.invokeAndWait(() -> pinCode.doClick());
		Icon captcha = captcha(login);
		assertEquals(238, captcha.getIconWidth());
		SwingUtilities.invokeAndWait(() -> pinCode.doClick());

		// click returns at once, so the test can poll for the error dialog while the event thread
		// is busy with it.
		click(login, "Login");
		JDialog error = waitForDialog("Error");
		assertTrue(texts(error).contains("Password is not specified."), texts(error));
		SwingUtilities.invokeAndWait(() -> error.dispose());

		click(login, "Exit");
		starter.join(TimeUnit.SECONDS.toMillis(20));
		assertFalse(starter.isAlive());
		assertEquals("-2", Files.readString(portFile.toPath()));
	}

	private static JDialog waitForDialog(String title) throws Exception
	{
		// Up to 200 polls at 100 ms, about 20 seconds; only a showing JDialog with exactly this
		// title matches.
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
					return (JDialog) window;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog " + title);
	}

	private static void click(Container container, String text) throws Exception
	{
		AbstractButton button = find(container, text);
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	private static AbstractButton find(Container container, String text)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
				return (AbstractButton) component;
			if (component instanceof Container)
			{
				AbstractButton button = find((Container) component, text);
				if (button != null)
					return button;
			}
		}
		return null;
	}

	private static List<JCheckBox> checkBoxes(Container container)
	{
		List<JCheckBox> result = new ArrayList<>();
		for (Component component : container.getComponents())
		{
			if (component instanceof JCheckBox)
				result.add((JCheckBox) component);
			else if (component instanceof Container)
				result.addAll(checkBoxes((Container) component));
		}
		return result;
	}

	private static Icon captcha(Container container)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof JLabel && ((JLabel) component).getIcon() != null)
				return ((JLabel) component).getIcon();
			// Any label with an icon counts, and the first one in depth-first order wins; a
			// matching subtree is searched twice.
			if (component instanceof Container && captcha((Container) component) != null)
				return captcha((Container) component);
		}
		return null;
	}

	private static String texts(Container container)
	{
		StringBuilder sb = new StringBuilder();
		for (Component component : container.getComponents())
		{
			if (component instanceof JLabel)
				sb.append(((JLabel) component).getText()).append('\n');
			else if (component instanceof JOptionPane)
				sb.append(((JOptionPane) component).getMessage()).append('\n');
			// JLabel and JOptionPane are Containers too, so their children are searched as well
			// and an option pane's text may appear twice.
			if (component instanceof Container)
				sb.append(texts((Container) component));
		}
		return sb.toString();
	}
}
