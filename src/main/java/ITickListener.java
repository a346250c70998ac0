/*
 * Event listener that receives each tick together with its instrument.
 */
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

import java.util.EventListener;

interface ITickListener extends EventListener
{
        void onTick(Instrument instrument, ITick tick);
}
