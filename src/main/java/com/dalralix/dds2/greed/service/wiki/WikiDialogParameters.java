/*
 * Carries the settings for opening a wiki dialog: owner window, base and relative URLs, bookmark,
 * language code, modality, placement, size, caption and ratio. Values come from the full
 * constructor or from the with-methods, each of which changes this instance and returns it so
 * calls can be chained. The getters then read the values back unchanged.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Locale;

public class WikiDialogParameters
{
    private Window owner;
    private String baseUrl;
    private String url;
    private String bookmark;
    /**
     * Only the ISO language code is kept, not the full Locale, so country and variant are dropped.
     */
    private String language;
    private boolean absolute;
    private boolean modal;
    private Component relativeTo;
    private Dimension size;
    private String caption;
    /**
     * Defaults to 1 when the no-argument constructor is used; the full constructor overwrites it
     * with whatever is passed, including 0.
     */
    private float ratio = 1f;

    public WikiDialogParameters()
    {
    }

    public WikiDialogParameters(Window owner, String baseUrl, String url, String bookmark, Locale locale, boolean absolute,
        boolean modal, Component relativeTo, Dimension size, String caption, float ratio)
    {
        this.owner = owner;
        this.baseUrl = baseUrl;
        this.url = url;
        this.bookmark = bookmark;
        // A null locale leaves language null rather than failing.
        if (locale != null)
        {
            this.language = locale.getLanguage();
        }
        this.absolute = absolute;
        this.modal = modal;
        this.relativeTo = relativeTo;
        this.size = size;
        this.caption = caption;
        this.ratio = ratio;
    }

    /**
     * Like the other with-methods, this mutates the current object instead of building a copy.
     */
    public WikiDialogParameters withOwner(Window owner)
    {
        this.owner = owner;
        return this;
    }

    public WikiDialogParameters withBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
        return this;
    }

    public WikiDialogParameters withUrl(String url)
    {
        this.url = url;
        return this;
    }

    public WikiDialogParameters withBookmark(String bookmark)
    {
        this.bookmark = bookmark;
        return this;
    }

    /**
     * Reads the code from the enum constant's locale field; a null argument throws
     * NullPointerException.
     */
    public WikiDialogParameters withLanguage(LocalizationManager.Language language)
    {
        this.language = language.locale.getLanguage();
        return this;
    }

    public WikiDialogParameters withLanguage(Locale locale)
    {
        this.language = locale.getLanguage();
        return this;
    }

    /**
     * Stores the string as given, without checking that it is a valid language code.
     */
    public WikiDialogParameters withLanguage(String language)
    {
        this.language = language;
        return this;
    }

    public WikiDialogParameters withAbsolute(boolean absolute)
    {
        this.absolute = absolute;
        return this;
    }

    public WikiDialogParameters withModal(boolean modal)
    {
        this.modal = modal;
        return this;
    }

    public WikiDialogParameters withRelativeTo(Component relativeTo)
    {
        this.relativeTo = relativeTo;
        return this;
    }

    public WikiDialogParameters withSize(Dimension size)
    {
        this.size = size;
        return this;
    }

    public WikiDialogParameters withCaption(String caption)
    {
        this.caption = caption;
        return this;
    }

    public WikiDialogParameters withRatio(float ratio)
    {
        this.ratio = ratio;
        return this;
    }

    public Window getOwner()
    {
        return owner;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public String getUrl()
    {
        return url;
    }

    public String getBookmark()
    {
        return bookmark;
    }

    public String getLanguage()
    {
        return language;
    }

    public boolean isAbsolute()
    {
        return absolute;
    }

    public boolean isModal()
    {
        return modal;
    }

    public Component getRelativeTo()
    {
        return relativeTo;
    }

    /**
     * Returns the stored Dimension itself, so changes a caller makes to it affect these
     * parameters.
     */
    public Dimension getSize()
    {
        return size;
    }

    public String getCaption()
    {
        return caption;
    }

    public float getRatio()
    {
        return ratio;
    }
}
