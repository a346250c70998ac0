/*
 * Holds one What's New or release-notes document as type, title, version and raw HTML content, and
 * turns that content into display HTML on demand. getFormattedContent wraps the content in an html
 * element and adds right-to-left attributes when the UI language is Arabic. It also appends a
 * width parameter to each image source and rewrites pre/code blocks as paragraphs, caching the
 * result in the instance. Equality and hashing use title, type and version only.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.l10n.LocalizationManager;

import java.io.Serializable;

public class WikiRawDocument implements Serializable
{
    private static final long serialVersionUID = 1254192018783972369L;
    
    /**
     *  For the ARABIC language layout will be set to "RTL" (Right To Left)
     */
    private static final String ARABIC_LANGUAGE_LAYOUT = " dir=\"rtl\" lang=\"ar\"";
    
    /**
     * HTML templates and regEx for processing the display content  of the WhatsNew/ReleaseNotes dialog
     */
    private static final String HTML_BODY_PATTERN = "<html%s>%s</html>";
    /**
     * Groups 1 to 6 capture the spacing, quote characters and source URL so the replacement can
     * rebuild the tag with a width appended inside the quotes.
     */
    private static final String IMAGE_WIDTH_REGEX = "<img(\\s*?)src(\\s*?)=(\\s*?)([\"'])(.+?)([\"'])";
    /**
     * Group 6 is the code class and group 8 the code body; without DOTALL, '.' does not cross line
     * breaks, so only blocks whose body sits on one line are rewritten.
     */
    private static final String PRE_TAG_REGEX = "<pre>(\\s*?)<code(\\s*?)class(\\s*?)=(\\s*?)([\"'])(.+?)([\"'])>(.+?)</code></pre>";
    private static final int    CONTENT_MARGIN = 35;
    /**
     * $5?width=%s puts the width query right after the URL, before the closing quote $6.
     */
    private static final String IMAGE_WIDTH_FORMAT = "<img$1src$2=$3$4$5?width=%s$6";
    private static final String PRE_TAG_REPLACEMENT = "<p class=\"$6\"><code class=\"$6\">$8</code></p>";

    public enum Type
    {
        WHATS_NEW, RELEASE_NOTES, UNKNOWN
    }

    private final String title;
    private final String version;
    private final String rawContent;
    private final Type   type;

    /**
     * The formatted content, assembled once and reused
     */
    private String formattedContent;
    
    public WikiRawDocument(Type type, String title, String version, String rawContent)
    {
        this.type = type;
        this.title = title;
        this.version = version;
        this.rawContent = rawContent;
    }

    public Type getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }

    public String getRawContent()
    {
        return rawContent;
    }

    public String getVersion()
    {
        return version;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // rawContent is left out, matching equals, so documents with the same title, type and
        // version but different content are equal and hash alike.
        result = prime * result + (title == null ? 0 : title.hashCode());
        result = prime * result + (type == null ? 0 : type.hashCode());
        result = prime * result + (version == null ? 0 : version.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        WikiRawDocument other = (WikiRawDocument) obj;
        if (title == null)
        {
            if (other.title != null)
            {
                return false;
            }
        }
        else if (!title.equals(other.title))
        {
            return false;
        }
        if (type != other.type)
        {
            return false;
        }
        if (version == null)
        {
            if (other.version != null)
            {
                return false;
            }
        }
        else if (!version.equals(other.version))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Formatting runs only while the cache is empty and the raw content is not. Later calls return
     * the cached text and ignore a different containerWidth or a language change. Null or empty
     * raw content yields whatever formattedContent holds, initially null.
     */
    public String getFormattedContent( int containerWidth ) 
    {
        if ( ObjectUtils.isNullOrEmpty( formattedContent ) && !ObjectUtils.isNullOrEmpty( rawContent ) ) 
        {
            // formatting the raw content
            String layout = "";
            LocalizationManager.Language language = LocalizationManager.getLanguage();
            if ( language == LocalizationManager.Language.ARABIC ) 
            {
                layout = ARABIC_LANGUAGE_LAYOUT;
            }
            // setting the content width offset
            final String contentWidth = String.valueOf( containerWidth - CONTENT_MARGIN );
            // adding HTML layout to the content
            final String imageWidthReplacement = String.format( IMAGE_WIDTH_FORMAT, contentWidth );
            // Example: containerWidth 500 gives width 465 after the 35-pixel margin, so <img
            // src="a.png" becomes <img src="a.png?width=465".
            String htmlText = String.format( HTML_BODY_PATTERN, layout, rawContent );
            // adding scaling to the images
            htmlText = htmlText.replaceAll( IMAGE_WIDTH_REGEX, imageWidthReplacement );
            // formatting the PRE code 
            htmlText = htmlText.replaceAll( PRE_TAG_REGEX, PRE_TAG_REPLACEMENT );
            this.formattedContent = htmlText;
        }
        
        return this.formattedContent;
    }
}
