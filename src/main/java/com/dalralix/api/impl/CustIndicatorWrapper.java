/*
 * Wraps a custom indicator's files and loads its compiled pack on demand. Full access is granted
 * when the pack does not request it, or when the platform's full-access disclaimer check does not
 * fail. getIndicator returns null until requestFullAccess has loaded the pack, and reinit drops
 * the pack so the next request loads it again.
 */
package com.dalralix.api.impl;

import com.dalralix.api.indicators.IIndicator;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

public class CustIndicatorWrapper extends ServiceWrapper {
    private JFXPack pack;
    private String templateName = "Indicator";

    @Override
    public String getName() {
        // An unsaved new file shows a star, then the template name and an index; otherwise the
        // source file name is used before the binary file name.
        if(isNewUnsaved) {
            return "*" + templateName + newFileIndex;
        }else if(srcFile != null) {
            return srcFile.getName();
        }else if(binFile != null) {
            return binFile.getName();
        }
        return null;
    }

    public IIndicator getIndicator(){
        if(pack == null) {
            return null;
        }
        return (IIndicator) pack.getTarget();
    }

    public void reinit() {
        pack = null;
    }

    public boolean requestFullAccess() throws Exception {
        if(pack == null) {
            pack = JFXPack.loadFromPack(getBinaryFile());
        }
        if(pack != null) {
            if(!pack.isFullAccessRequested()) {
                return true;
            }else if(!PlatformServiceProvider.getInstance().getDisclaimerChecker().checkFullAccessDisclaimer().failed()) {
                pack.setFullAccess(true);
                return true;
            }
        }
        return false;
    }

    public JFXPack getPack() {
        return pack;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean hasConverterFiles(){
        return pack.hasConverterFiles();
    }
}
