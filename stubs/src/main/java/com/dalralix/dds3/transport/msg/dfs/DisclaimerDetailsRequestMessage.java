/*
 * Stand-in for the transport message that asks for the disclaimers' texts in one language.
 */
package com.dalralix.dds3.transport.msg.dfs;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class DisclaimerDetailsRequestMessage extends ProtocolMessage {
    private String languageCode;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
