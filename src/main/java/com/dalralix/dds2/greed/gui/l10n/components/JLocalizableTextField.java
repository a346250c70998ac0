/*
 * Text field whose tool tip is kept as a localization key and translated through
 * LocalizationManager, while localize translates the stored key again so the tip follows locale
 * changes.
 */
package com.dalralix.dds2.greed.gui.l10n.components;

import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

public class JLocalizableTextField extends CommonTextField implements ILocalizable {
    private static final long serialVersionUID = 1L;
    /**
     * Tool tip localization key.
     */
    private String toolTipKey;

    @Override
    public void localize() {
        if (toolTipKey != null) {
            setToolTipText(toolTipKey);
        }
    }

    @Override
    public void setToolTipText(String key) {
        toolTipKey = key;
        // A null or blank key sets no tip, which leaves any earlier tip text in place.
        if (toolTipKey != null && !"".equals(toolTipKey.trim())) {
            super.setToolTipText(LocalizationManager.getText(toolTipKey));
        }
    }

    public String getToolTipKey() {
        return toolTipKey;
    }

    public void setToolTipKey(String toolTipKey) {
        this.toolTipKey = toolTipKey;
        localize();
    }
}
