package com.dalralix.dds2.greed.service.wiki;

/**
 * Immutable set of flags that shapes one "What's New" or release notes dialog; all four are fixed
 * at construction.
 */
public class WhatsNewDialogParameters
{
    private final boolean intro;

    private final boolean upgrade;

    private final boolean show;

    private final boolean updateSystemSettings;

    public WhatsNewDialogParameters( boolean intro, boolean upgrade, boolean show, boolean updateSystemSettings )
    {
        this.intro = intro;
        this.upgrade = upgrade;
        this.show = show;
        this.updateSystemSettings = updateSystemSettings;
    }

    /**
     * @return returns if the intro title should be included in "What's New" dialog
     */
    public boolean isIntro()
    {
        return intro;
    }

    /**
     * @return returns if the upgrade title should be included in "What's New" dialog
     */
    public boolean isUpgrade()
    {
        return upgrade;
    }

    /**
     * @return if "Show" checkbox should be included
     */
    public boolean isShow()
    {
        return show;
    }

    /**
     * @return returns if the system settings have to be changed according to "Show" checkbox
     */
    public boolean isUpdateSystemSettings()
    {
        return updateSystemSettings;
    }

}
