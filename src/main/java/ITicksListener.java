/*
 * Callback that receives a list of ticks, or an exception instead.
 */
import java.util.List;

interface ITicksListener
{
    void onTicks(List<Tick> ticks);

    void onError(Exception ex);
}
