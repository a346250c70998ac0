/*
 * Modal Swing login form that collects a login, a password, a demo flag and an optional captcha
 * security code, then calls connect on the given IClient. showDialog blocks until closeDialog
 * records OK_OPTION after a successful connect or CANCEL_OPTION on Exit; otherwise the result
 * stays CANCEL_OPTION. Panels use absolute positions, so setCaptchaVisible shifts them by hand
 * whenever the captcha area is shown or hidden, and the dialog collapses that area on each show.
 * While the captcha is visible, a one-second Swing timer counts down five minutes on the progress
 * bar and then fetches a fresh image.
 */
import com.dalralix.api.system.IClient;
import com.dalralix.api.system.JFAuthenticationException;
import com.dalralix.api.system.JFVersionException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
final class LoginDialog extends JDialog
{
    private static final Logger _log = LoggerFactory.getLogger(Starter.class);

    /**
     * Timer tick period; each tick adds this many milliseconds to _milisecondsElapsed.
     */
    private static final int ReloadCaptchaTimerInterval = 1000; // in ms
    /**
     * Captcha lifetime of 300000 ms, which is 300 ticks of the one-second timer, after which a new
     * image is fetched. It is also the progress bar maximum.
     */
    private static final int ReloadCaptchaInterval = 5*60*1000; // in ms

    /**
     * Click targets in lblCaptcha's own coordinates. A left click inside the first rectangle
     * reloads the captcha, and a left click inside the second exits the dialog.
     */
    private static final Rectangle ReloadButtonRect;
    private static final Rectangle CancelButtonRect;

    private static final long serialVersionUID = -1104892882056412532L;
    private static final String title = "FX Marketplace Platform";

    private final IClient _jForex;

    /**
     * Value returned by showDialog. It stays CANCEL_OPTION unless a successful login sets
     * OK_OPTION.
     */
    private int _dialogResult = JOptionPane.CANCEL_OPTION;

    /**
     * Created on the first start and reused afterwards; null means the countdown has never run.
     */
    private Timer _reloadCaptchaTimer;
    private int _milisecondsElapsed;

    private final JPanel contentPanel = new JPanel();

    private JTextField txtLogin;
    private JPasswordField txtPassword;
    private final JCheckBox chkIsDemo;
    private JPasswordField txtSecurityCode;

    private final JPanel credentials;
    private final JLabel lblCaptcha = new JLabel("");

    private final JCheckBox chkPinCode;
    private final JProgressBar progressBar;
    private final JPanel pinPanel;
    private final JPanel captchaPanel;
    private final JPanel secCodePanel;
    private final JPanel buttonsPanel;
    private final JPanel progressPanel;
    private final JPanel authPanel;

    static
    {
        ReloadButtonRect = new Rectangle(6, 94, 69, 19);
        CancelButtonRect = new Rectangle(164, 94, 69, 19);
    }

    public LoginDialog(IClient jForexClient, String username, String password, boolean isDemo)
    {
        // The owner frame created here is disposed by the setVisible override when the dialog
        // hides.
        super(new Frame(title));

        // Each time the dialog is shown, the captcha area is collapsed and the PIN box unchecked,
        // so the expanded layout built below is only the starting geometry.
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent event)
            {
                setCaptchaVisible(false);
            }
        });

        _jForex = jForexClient;

        setName("loginDlg");

        setTitle(title);
        setResizable(false);

        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setModal(true);

        setBounds(100, 100, 281, 385);

        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // This panel and the nested panels use null layouts, so every bound is absolute and moving
        // one panel never moves the others.
        contentPanel.setLayout(null);

        authPanel = new JPanel();
        authPanel.setBounds(5, 5, 267, 330);
        authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(authPanel);
        authPanel.setLayout(new GridLayout(1, 0, 0, 0));

        credentials = new JPanel();
        authPanel.add(credentials);
        credentials.setAlignmentX(Component.LEFT_ALIGNMENT);
        credentials.setPreferredSize(new Dimension(2, 10));
        credentials.setBorder(null);
        credentials.setLayout(null);

        JLabel lblLogin = new JLabel("Login:");
        lblLogin.setBounds(10, 14, 81, 14);
        credentials.add(lblLogin);

        txtLogin = new JTextField();
        txtLogin.setBounds(110, 11, 138, 20);
        lblLogin.setLabelFor(txtLogin);
        credentials.add(txtLogin);
        txtLogin.setColumns(10);

        JLabel lblPassword = new JLabel("Password:");
        lblPassword.setBounds(10, 46, 71, 14);
        credentials.add(lblPassword);

        txtPassword = new JPasswordField();
        txtPassword.setBounds(110, 43, 138, 20);
        credentials.add(txtPassword);

        JLabel lblIsDemo = new JLabel("Demo Account:");
        lblIsDemo.setBounds(10, 74, 100, 14);
        credentials.add(lblIsDemo);

        chkIsDemo = new JCheckBox("");
        chkIsDemo.setSelected(isDemo);
        chkIsDemo.setBounds(110, 71, 30, 21);
        credentials.add(chkIsDemo);

        captchaPanel = new JPanel();
        captchaPanel.setBounds(10, 97, 238, 124);
        credentials.add(captchaPanel);
        captchaPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        captchaPanel.add(lblCaptcha);
        lblCaptcha.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    Point p = e.getPoint();
                    if (ReloadButtonRect.contains(p))
                        onReloadCaptcha();
                    else if (CancelButtonRect.contains(p))
                        onExit();
                }
            }
        });
        lblCaptcha.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                // Shows a hand cursor over either click rectangle. The default cursor is restored
                // only when a different cursor is in place, which avoids repeated setCursor calls.
                if (e.getButton() == MouseEvent.NOBUTTON)
                {
                    Point p = e.getPoint();
                    if (ReloadButtonRect.contains(p) || CancelButtonRect.contains(p))
                        lblCaptcha.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    else if (lblCaptcha.getCursor().getType() != Cursor.DEFAULT_CURSOR)
                        lblCaptcha.setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        lblCaptcha.setAlignmentX(Component.CENTER_ALIGNMENT);
        lblCaptcha.setIconTextGap(0);

        pinPanel = new JPanel();
        pinPanel.setBounds(0, 220, 258, 100);
        credentials.add(pinPanel);
        pinPanel.setLayout(null);

        chkPinCode = new JCheckBox("");
        // Checked at build time to match the visible captcha area; the shown listener unchecks it
        // again through setCaptchaVisible(false).
        chkPinCode.setSelected(true);
        chkPinCode.setBounds(110, 5, 30, 21);
        pinPanel.add(chkPinCode);

        JLabel lblPinCode = new JLabel("PIN Code:");
        lblPinCode.setBounds(10, 7, 94, 14);
        pinPanel.add(lblPinCode);

        buttonsPanel = new JPanel();
        buttonsPanel.setBounds(10, 60, 238, 23);
        pinPanel.add(buttonsPanel);
        buttonsPanel.setLayout(null);

        JButton btnLogin = new JButton("Login");
        btnLogin.setBounds(0, 0, 112, 23);
        buttonsPanel.add(btnLogin);
        btnLogin.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onLoginClicked();
            }

        });
        btnLogin.setMinimumSize(new Dimension(60, 23));

        JButton btnExit = new JButton("Exit");
        btnExit.setBounds(119, 0, 112, 23);
        buttonsPanel.add(btnExit);
        btnExit.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onExit();
            }
        });
        btnExit.setMinimumSize(new Dimension(60, 23));


        secCodePanel = new JPanel();
        secCodePanel.setBounds(0, 31, 248, 24);
        pinPanel.add(secCodePanel);
        secCodePanel.setLayout(null);

        txtSecurityCode = new JPasswordField();
        txtSecurityCode.setBounds(110, 2, 138, 20);
        secCodePanel.add(txtSecurityCode);

        JLabel lblSecurityCode = new JLabel("Security Code:");
        lblSecurityCode.setBounds(10, 5, 90, 14);
        secCodePanel.add(lblSecurityCode);
        chkPinCode.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                onPinCodeCheckedChanged();
            }
        });

        progressPanel = new JPanel();
        progressPanel.setLocation(7, 336);
        progressPanel.setSize(new Dimension(263, 17));
        progressPanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        contentPanel.add(progressPanel);
        progressPanel.setLayout(new GridLayout(0, 1, 0, 0));

        progressBar = new JProgressBar();
        progressBar.setAlignmentY(Component.BOTTOM_ALIGNMENT);

        progressPanel.add(progressBar);

        setUsername(username);
        setPassword(password);

        initializeControls();
    }

    private void initializeControls()
    {
        // The bar value is the elapsed time in milliseconds, so the maximum equals the captcha
        // lifetime.
        progressBar.setMaximum(ReloadCaptchaInterval);
    }

    public void setUsername(String username)
    {
        txtLogin.setText(username);
    }

    public String getUsername()
    {
        return txtLogin.getText();
    }

    public void setPassword(String password)
    {
        txtPassword.setText(password);
    }

    private String getPassword()
    {
        // JPasswordField returns a char array, which is copied into a String for the emptiness
        // check and for connect.
        return new String(txtPassword.getPassword());
    }

    private void clearSecurityCode()
    {
        txtSecurityCode.setText("");
    }

    private String getSecurityCode()
    {
        return new String(txtSecurityCode.getPassword());
    }

    private String getUrl()
    {
        // The demo checkbox selects the login URL that Connector gives back; the same URL is used
        // for the captcha fetch and for connect.
        return Connector.getLoginUrl(isDemoAccount());
    }

    private boolean isDemoAccount()
    {
        return chkIsDemo.isSelected();
    }

    private boolean isPinCodeRequired()
    {
        return chkPinCode.isSelected();
    }

    private boolean reloadCaptcha()
    {
        try
        {
            String jForexUrl = getUrl();
            BufferedImage image = _jForex.getCaptchaImage(jForexUrl);
            // A null image is turned into an exception so that it takes the same error path as a
            // failed fetch.
            if (image == null)
                throw new Exception("Server did not return image.");

            lblCaptcha.setIcon(new ImageIcon(image));
            // A new image is now shown, so any code typed for the previous one is cleared.
            clearSecurityCode();

            return true;
        }
        catch (Exception e)
        {
            _log.error("Load captcha failed: " + e.toString());
            displayError("Unable to load captcha. Please check your internet connection.");
            return false;
        }
    }

    private void setCaptchaVisible(boolean isVisible)
    {
        // The checkbox is synced first, even when the panel already matches, so a failed captcha
        // load leaves the PIN box unchecked.
        chkPinCode.setSelected(isVisible);

        // This early return stops repeated calls from shifting the panels twice.
        if (captchaPanel.isVisible() == isVisible)
            return;

        Point pinPanelLocation = pinPanel.getLocation();
        Point buttonsPanelLocation = buttonsPanel.getLocation();
        Point progressPanelLocation = progressPanel.getLocation();

        int pinCodePanelY;
        int buttonsPanelY;
        int progressPanelY;
        int captchaPanelHeight = captchaPanel.getHeight();
        int secCodePanelHeight = secCodePanel.getHeight();
        // pinPanel moves by the captcha height, buttonsPanel (inside pinPanel) by the
        // security-code height, and progressPanel by both. From the built layout, hiding moves
        // pinPanel from y 220 to 96, buttonsPanel from 60 to 36 and progressPanel from 336 to 188,
        // and shrinks authPanel from 330 to 182.
        int heightOffset = captchaPanelHeight + secCodePanelHeight;
        if (isVisible)
        {
            pinCodePanelY = pinPanelLocation.y + captchaPanelHeight;
            buttonsPanelY = buttonsPanelLocation.y + secCodePanelHeight;
            progressPanelY = progressPanelLocation.y + heightOffset;

            authPanel.setSize(authPanel.getWidth(), authPanel.getHeight() + heightOffset);
            // The window also adds or removes the progress panel's height (17), because that panel
            // is shown and hidden along with the captcha. For example, the built height of 385
            // becomes 220 when hidden.
            setSize(getWidth(), getHeight() + heightOffset + progressPanel.getHeight());
        }
        else
        {
            pinCodePanelY = pinPanelLocation.y - captchaPanelHeight;
            buttonsPanelY = buttonsPanelLocation.y - secCodePanelHeight;
            progressPanelY = progressPanelLocation.y - heightOffset;

            authPanel.setSize(authPanel.getWidth(), authPanel.getHeight() - heightOffset);
            setSize(getWidth(), getHeight() - heightOffset - progressPanel.getHeight());
        }

        captchaPanel.setVisible(isVisible);
        secCodePanel.setVisible(isVisible);

        pinPanel.setLocation(pinPanelLocation.x, pinCodePanelY);
        buttonsPanel.setLocation(buttonsPanelLocation.x, buttonsPanelY);
        progressPanel.setLocation(progressPanelLocation.x, progressPanelY);

        progressPanel.setVisible(isVisible);
        if (!isVisible)
            clearSecurityCode();
    }

    private void displayError(String message)
    {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // Hiding also disposes the owner frame created in the constructor.
        if (!visible)
            ((Frame) getParent()).dispose();
    }

    public int showDialog()
    {
        // The dialog is modal, so this call returns only after the dialog is hidden, and the
        // result is read after that.
        setVisible(true);
        return _dialogResult;
    }

    private void closeDialog(int result)
    {
        // The result is stored before hiding, so showDialog returns it once the hide unblocks it.
        // The timer is stopped so that it cannot fire after disposal.
        _dialogResult = result;
        stopReloadCaptchaTimer();
        setVisible(false);
        dispose();
    }

    private void startReloadCaptchaTimer()
    {
        // The timer is built only once; later starts reuse it and only reset the counter and the
        // bar text below.
        if (_reloadCaptchaTimer == null)
        {
            progressBar.setValue(0);
            _reloadCaptchaTimer = new Timer(ReloadCaptchaTimerInterval, new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent event)
                {
                    // Worked example: at 1000 ms, 299 s remain, which gives "4 min 59 sec left.";
                    // at 241000 ms, 59 s remain, which gives "59 sec left"; at 300000 ms the
                    // captcha reloads instead.
                    _milisecondsElapsed += ReloadCaptchaTimerInterval;

                    if (_milisecondsElapsed >= ReloadCaptchaInterval)
                    {
                        // timeout expired
                        onReloadCaptcha();
                    }
                    else
                    {
                        int secondsLeft = (ReloadCaptchaInterval - _milisecondsElapsed) / 1000;

                        int minutes = secondsLeft / 60;
                        int seconds = secondsLeft - minutes * 60;

                        progressBar.setValue(_milisecondsElapsed);
                        if (minutes > 0)
                            progressBar.setString(String.format("%d min %d sec left.", minutes, seconds));
                        else
                            progressBar.setString(String.format("%d sec left", seconds));
                    }
                }
            });
        }

        progressBar.setStringPainted(true);
        progressBar.setString("");
        // The counter is reset on every start, so a restarted countdown runs the full five
        // minutes.
        _milisecondsElapsed = 0;
        _reloadCaptchaTimer.start();
    }

    private void stopReloadCaptchaTimer()
    {
        // Does nothing if the timer was never created.
        if (_reloadCaptchaTimer != null)
        {
            _reloadCaptchaTimer.stop();
            progressBar.setValue(0);
            progressBar.setStringPainted(false);
        }
    }

    private boolean validateFields()
    {
        // Checks run in order: login, then password, then security code. The first empty field
        // gets focus and an error message, and the later fields are not checked.
        if (getUsername().isEmpty())
        {
            // login is not set
            txtLogin.requestFocus();
            displayError("Login is not specified.");
            return false;
        }

        if (getPassword().isEmpty())
        {
            // password is not set
            txtPassword.requestFocus();
            displayError("Password is not specified.");
            return false;
        }

        // The security code is required only when the PIN box is checked.
        if (isPinCodeRequired() && getSecurityCode().isEmpty())
        {
            // security code is not set
            txtSecurityCode.requestFocus();
            displayError("Security code is not specified.");
            return false;
        }

        return true;
    }

    private void onReloadCaptcha()
    {
        // The timer is stopped before the reload and restarted below only if the new image loaded.
        stopReloadCaptchaTimer();

        progressBar.setValue(progressBar.getMaximum());
        progressBar.setString("Reloading...");
        // Repaints the bar immediately, before the captcha fetch below runs on this same thread.
        progressBar.update(progressBar.getGraphics());

        if (reloadCaptcha())
            startReloadCaptchaTimer();
    }

    private void onPinCodeCheckedChanged()
    {
        // The captcha area is shown only if the PIN box is checked and an image loaded. A failed
        // load hides the area and, through setCaptchaVisible, unchecks the box.
        boolean showCaptcha = false;
        if (isPinCodeRequired())
        {
            if (reloadCaptcha())
            {
                showCaptcha = true;
                startReloadCaptchaTimer();
            }
        }
        setCaptchaVisible(showCaptcha);

        if (!showCaptcha)
            stopReloadCaptchaTimer();
    }

    private void onLoginClicked()
    {
        if (validateFields())
        {
            try
            {
                // With the PIN box checked, the security code is passed as a fourth argument;
                // otherwise the three-argument connect is used.
                if (isPinCodeRequired())
                    _jForex.connect(getUrl(), getUsername(), getPassword(), getSecurityCode());
                else
                    _jForex.connect(getUrl(), getUsername(), getPassword());

                // Reached only if connect returned without throwing; any exception leaves the
                // dialog open for another attempt.
                closeDialog(JOptionPane.OK_OPTION);
            }
            catch (JFAuthenticationException e)
            {
                _log.error("Authentication failed: " + e.toString());
                displayError("Authentication failed. Please verify your login details.");
            }
            catch (JFVersionException e)
            {
                _log.error("API outdated: " + e.toString());
                displayError("API outdated. Please update your libraries to the newest version.");
            }
            catch (Exception e)
            {
                _log.error("Login failed: " + e.toString());
                displayError("Authentication failed: " + e.getMessage());
            }
        }
    }

    private void onExit()
    {
        closeDialog(JOptionPane.CANCEL_OPTION);
    }
}
