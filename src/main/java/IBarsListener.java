import java.util.List;

/**
 * Provides 'callback' or asynchronous API to get historical data/bars.
 */
interface IBarsListener
{
    /**
     * This method is invoked when the result is ready.
     * 
     * @param bars A list of bars filled with historical data.
     */
    void onBars(List<Bar> bars);

    /**
     * Called instead of onBars when the bars could not be obtained.
     */
    void onError(Exception ex);
}
