/*
 * Declares a service that reports which wiki documents are enabled, opens the wiki, What's New and
 * release-notes dialogs, and loads raw documents.
 */
package com.dalralix.dds2.greed.service.wiki;

public interface IWikiDocumentsService
{
    boolean isBaseWikiEnabled();

    boolean isWhatsNewEnabled();

    boolean isReleaseNotesEnabled();

    boolean isWikiDocumentEnabled( String documentName );

    void showReleaseNotesDialog( WhatsNewDialogParameters aWhatsNewDialogParameters );

    void showWhatsNewDialog( WhatsNewDialogParameters aWhatsNewDialogParameters );

    void showWhatsNewDialogOnStartup( String rootPath );

    void showWhatsNewDialogOnCheckForUpdates( String rootPath );

    void showWikiDialog( WikiDialogParameters wikiDialogParameters );

    /**
     * Implementations decide how the development-mode and startup flags affect which document is
     * loaded.
     */
    WikiRawDocument loadRawDocument( String rootPath, String version, String whatsNewReleaseNotesLink, boolean isDevelopmentMode, boolean isForStartup );

    void enableWikiDocumentsMenuItems();
}
