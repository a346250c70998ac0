import com.dalralix.api.Instrument;

import java.util.EventListener;

/**
 * Receives one price level of the market depth at a time, tagged with its side and instrument.
 */
interface IMarketDepthListener extends EventListener
{

    /**
     * Invoked immediately when new market depth came
     * 
     * @param instrument {@link Instrument}
     * @param isAsk <code>true</code> if market is ask, <code>false</code> if market is bid
     * @param item
     */
    void onMarketDepth(Instrument instrument, boolean isAsk, MarketDepthItem item);
}
