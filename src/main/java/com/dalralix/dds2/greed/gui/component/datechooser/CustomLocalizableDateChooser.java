/*
 * A date chooser whose pattern follows the current application language: Japanese gets the
 * Japanese pattern and every other language gets the default one. The constructor registers the
 * chooser with LocalizationManager, and localize later reapplies the pattern. When a spinner
 * editor is supplied, its text field gets a formatter built from the pattern and locale current at
 * construction, and that formatter moves the caret to a starting field each time it is installed.
 */
package com.dalralix.dds2.greed.gui.component.datechooser;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.calendar.IDateEditor;
import com.dalralix.ui.components.calendar.JDateChooser;
import com.dalralix.ui.components.calendar.JSpinnerDateEditor;
import com.dalralix.ui.components.textfield.CommonDateFormatter;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;

public class CustomLocalizableDateChooser extends JDateChooser implements ILocalizable
{
    private static final long serialVersionUID = -2751666872411627244L;
    
    private static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy";
    private static final String JAPANESE_DATE_FORMAT = "yyyy.MM.dd";
    
    /**
     * Instance copies of the patterns, overwritten by the constructor; localize and the caret
     * placement read them later, so a chooser built with custom patterns keeps them across
     * language changes.
     */
    private String defaultDateFormat = DEFAULT_DATE_FORMAT;
    private String japaneseDateFormat = JAPANESE_DATE_FORMAT;
    
    public CustomLocalizableDateChooser(Date date) {
        this(date, null);
    }
    
    public CustomLocalizableDateChooser(Date date, IDateEditor dateEditor) {
        this(date, dateEditor, DEFAULT_DATE_FORMAT, JAPANESE_DATE_FORMAT);
    }
    
    public CustomLocalizableDateChooser(Date date, IDateEditor dateEditor, String defaultDateFormat, 
            String japaneseDateFormat)
    {
        // The superclass receives the default pattern whatever the language; in this class the
        // localized pattern reaches the spinner formatter below and later localize calls.
        super(date, defaultDateFormat, dateEditor);
        
        this.defaultDateFormat = defaultDateFormat;
        this.japaneseDateFormat = japaneseDateFormat;
        
        LocalizationManager.addLocalizable(this);
        
        if (dateEditor != null && dateEditor instanceof JSpinnerDateEditor) {
            JSpinnerDateEditor spinnerDateEditor = JSpinnerDateEditor.class.cast(dateEditor);
            JFormattedTextField ftf = spinnerDateEditor.getEditor();
            ftf.setFormatterFactory(new DefaultFormatterFactory(new CommonDateFormatter(
              new SimpleDateFormat(getLocalizedDateFormatString(),
                LocalizationManager.getLanguage().locale)) {
                private static final long serialVersionUID = 1819678636811251024L;

                @Override
                public void install(JFormattedTextField ftf)
                {
                    super.install(ftf);
                    
                    // installing the formatter moves the caret; put it back at the start,
                    // or at the day field for the Japanese format
                    setCursorAtInitialLocation();
                }

                void setCursorAtInitialLocation()
                {
                    JFormattedTextField ftf = getFormattedTextField();
                    if (ftf != null) {
                        ftf.setCaretPosition(getInitialPosition());
                    }
                }

                // Caret index for the current language: 0 for the default pattern, or the index of
                // "dd" in the Japanese pattern, e.g. 8 for "yyyy.MM.dd". The Japanese pattern must
                // contain "dd", because indexOf would return -1 and setCaretPosition rejects
                // negative positions.
                int getInitialPosition() {
                    int position = 0;
                    LocalizationManager.Language currLanguage = LocalizationManager.getLanguage();
                    
                    if (ObjectUtils.isEqual(LocalizationManager.Language.JAPANESE, currLanguage)) {
                        position = japaneseDateFormat.indexOf("dd");
                    }
                    
                    return position;
                }
            })
          );
        }
    }

    @Override
    public void localize()
    {
        // Runs the pattern change on the Swing event thread, and the language is read when the
        // task runs, not when localize is called.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                CustomLocalizableDateChooser.this.setDateFormatString(getLocalizedDateFormatString());
            }
        });
    }
    
    /**
     * Static variant built on the class constants, so it ignores custom patterns given to any
     * instance.
     */
    public static String getLocalizedDateFormat() {
        return getLocalizedDateFormatString(DEFAULT_DATE_FORMAT, JAPANESE_DATE_FORMAT);
    }
    
    protected String getLocalizedDateFormatString() {
        return getLocalizedDateFormatString(defaultDateFormat, japaneseDateFormat);
    }
    
    private static String getLocalizedDateFormatString(String defaultDateFormat, String japaneseDateFormat) {
        String format = defaultDateFormat;
        LocalizationManager.Language currLanguage = LocalizationManager.getLanguage();
        
        if (ObjectUtils.isEqual(LocalizationManager.Language.JAPANESE, currLanguage)) {
            format = japaneseDateFormat;
        }
        
        return format;
    }

}
