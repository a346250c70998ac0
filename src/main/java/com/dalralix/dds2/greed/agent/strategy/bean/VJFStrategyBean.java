/*
 * Represents a downloadable strategy identified by vjfId and componentType, whose compiled bytes
 * are fetched on demand rather than supplied up front. Requests for the strategy instance or its
 * bytes first call loadDataIfNecessary, which downloads the bytes through ComponentDownloader when
 * none are stored, but never on the Swing event dispatch thread. Incoming bytes are screened:
 * packs with converter files are refused with a user warning, and accepted bytes are loaded at
 * once so load errors are logged here.
 */
package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.IDownloadableStrategy;
import com.dalralix.api.IStrategy;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.VJFStrategyWrapper;
import com.dalralix.api.impl.util.ComponentDownloader;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VJFStrategyBean extends StrategyNewBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(VJFStrategyBean.class);

    /**
     * Download key for the strategy source; it must be set before anything triggers loading.
     */
    private Long vjfId;
    private Long downloadDate;
    private boolean isRequiredFullAccess;
    private boolean hasVfs;

    private IDownloadableStrategy.ComponentType componentType;

    public VJFStrategyBean(String name) {
        super(new VJFStrategyWrapper(name));
    }

    @Override
    public IStrategy getJFRunnable(boolean hasToReload, boolean checkFullAccess){
        loadDataIfNecessary();
        return super.getJFRunnable(hasToReload, checkFullAccess);
    }

    @Override
    public byte[] getBinaryAsBytes(){
        loadDataIfNecessary();
        final byte[] byteStream = super.getBinaryAsBytes();
        // Callers get an empty array rather than null when loading was skipped or failed.
        return  byteStream != null ? byteStream : new byte[0];
    }

    /**
     * Reads the stored bytes through the superclass so that this check does not recurse into the
     * overriding getBinaryAsBytes.
     */
    private void loadDataIfNecessary(){
        byte[] byteStream = super.getBinaryAsBytes();
        if (byteStream == null) {
            // Downloading is blocking, so on the event dispatch thread it is skipped and the bean
            // stays unloaded until a call comes from another thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                 // A null vjfId throws NullPointerException here, which is not caught, unlike the
                 // JFException below.
                 byteStream = ComponentDownloader.getInstance().getFileSource(getVjfId().toString(), getComponentType());
                 setBinaryAsBytes(byteStream);
                } catch (JFException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
            else {
                LOGGER.warn("Attempt to load remote Visual Forex strategy from AWT Event dispatching thread. Loading skipped.");
            }
        }
    }

    /**
     * Never throws: a rejected pack, a parse error or a strategy load failure is only logged. If
     * loading fails after the bytes were stored, the bytes remain in place.
     */
    @Override
    public void setBinaryAsBytes(byte[] binaryAsBytes) {
        try {
            JFXPack jfxPack = JFXPack.loadFromPack(binaryAsBytes);
            // A pack with converter files is refused without storing anything, so a later access
            // may try the download again.
            if (jfxPack != null && jfxPack.hasConverterFiles()){
                String converterNotSupported = LocalizationManager.getText("converter.strategy.not.supported");
                NotificationUtilsProvider.getNotificationUtils().postWarningMessage(converterNotSupported);
                LOGGER.warn(converterNotSupported);
                return;
            }
            super.setBinaryAsBytes(binaryAsBytes);
            super.getJFRunnable(true); // loads the strategy so that loading errors are caught here
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Looks only at what is already stored and never triggers a download; an empty array counts as
     * not loaded.
     */
    public boolean isLoaded() {
        final byte[] byteStream = super.getBinaryAsBytes();
        return byteStream != null && byteStream.length > 0;
    }

    @Override
    public boolean isLaunchable() {
        return true;
    }

    public Long getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public Long getVjfId() {
        return vjfId;
    }

    public void setVjfId(Long vjfId) {
        this.vjfId = vjfId;
    }

    public boolean isReqFullAccess() {
        return isRequiredFullAccess;
    }

    public void setReqFullAccess(boolean isReqFullAccess) {
        this.isRequiredFullAccess = isReqFullAccess;
    }

    public boolean hasVfs() {
        return hasVfs;
    }

    public void setHasVfs(boolean hasVfs) {
        this.hasVfs = hasVfs;
    }

    public IDownloadableStrategy.ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(IDownloadableStrategy.ComponentType componentType) {
        this.componentType = componentType;
    }

    /**
     * True only for BLOCK_OWN_STRATEGY; a null componentType gives false.
     */
    public boolean isUserStrategy() {
        return this.componentType != null && componentType.equals(IDownloadableStrategy.ComponentType.BLOCK_OWN_STRATEGY);
    }
}
