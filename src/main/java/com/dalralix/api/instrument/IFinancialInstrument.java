package com.dalralix.api.instrument;

/**
 * A tradable instrument as the instrument catalogue describes it.
 */
public interface IFinancialInstrument {
    /**
     * The three coarse kinds only; IInstrumentGroup has more flags, including crypto.
     */
    enum Type {
        FOREX,
        METAL,
        CFD
    }

    String getName();

    Type getType();

    IInstrumentGroup getGroup();
}
