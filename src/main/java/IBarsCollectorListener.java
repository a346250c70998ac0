/**
 * Receives the finished BarsCollector on completion, or an Exception on failure.
 */
interface IBarsCollectorListener
{
    void onCompleted(BarsCollector collector);

    void onError(Exception ex);
}
