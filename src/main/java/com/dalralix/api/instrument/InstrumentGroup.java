/*
 * Holds a named group of instruments of one type and classifies the group by that type plus fixed
 * group names. The name CRYPTO_CURR splits FOREX groups into crypto and forex, and the CFD
 * subgroups are picked out by names such as STK_CASH, ETF and BONDS. Display text is looked up
 * through LocalizationManager with a key built from the name.
 */
package com.dalralix.api.instrument;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class InstrumentGroup implements IInstrumentGroup {

    private final String name;
    private Set<IFinancialInstrument> instruments;
    private IFinancialInstrument.Type type;

    public InstrumentGroup(String name, IFinancialInstrument.Type type) {
        this.name = name;
        this.type = type;
        this.instruments = new HashSet<IFinancialInstrument>();
    }

    public Set<IFinancialInstrument> getInstruments() {
        // Read-only view over the live set, so later addInstrument calls show through it.
        return Collections.unmodifiableSet(instruments);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return LocalizationManager.getText(getTitleKey());
    }

    public void addInstrument(IFinancialInstrument instrument) {
        this.instruments.add(instrument);
    }

    public void clearInstruments() {
        this.instruments.clear();
    }

    @Override
    public boolean isForex() {
        // A FOREX group counts as forex only when its name is not CRYPTO_CURR, and isCrypto is the
        // exact complement within FOREX.
        return type == IFinancialInstrument.Type.FOREX && !ObjectUtils.isEqual(name, "CRYPTO_CURR");
    }

    @Override
    public boolean isMetal() {
        return type == IFinancialInstrument.Type.METAL;
    }

    @Override
    public boolean isCfd() {
        return type == IFinancialInstrument.Type.CFD;
    }

    @Override
    public boolean isCrypto() {
        return type == IFinancialInstrument.Type.FOREX && ObjectUtils.isEqual(name, "CRYPTO_CURR");
    }

    public boolean isCfdCommodities() {
        return isCfd() && ObjectUtils.isEqual(name, "COM_SPOT");
    }

    public boolean isCfdIndices() {
        return isCfd() && ObjectUtils.isEqual(name, "IDX_CASH");
    }

    @Override
    public boolean isCfdStocks() {
        return isCfd() && ObjectUtils.isEqual(name, "STK_CASH");
    }

    @Override
    public boolean isCfdETF() {
        return isCfd() && ObjectUtils.isEqual(name, "ETF");
    }

    public boolean isCfdBonds() {
        return isCfd() && ObjectUtils.isEqual(name, "BONDS");
    }

    @Override
    public String toString() {
        // Calls getDescription, so each call does a localization lookup.
        return String.format("Instrument group %s, %s, instruments: %s", name, getDescription(), instruments);
    }

    public IFinancialInstrument.Type getType() { 
        return type; 
    }

    public String getTitleKey() {
        String suffix = getName();
        // isForex already excludes crypto, so every FOREX group except CRYPTO_CURR shares one key.
        // A FOREX group named X gives instrument.group.type.FX_MAJOR, while CRYPTO_CURR gives
        // instrument.group.type.CRYPTO_CURR.
        if (isForex() && !isCrypto()) {
            suffix = "FX_MAJOR";
        }

        return "instrument.group.type." + suffix;
    }
}
