import com.dalralix.api.IMessage;

import java.util.EventListener;

/**
 * Separates messages from the data feed and from the broker; both carry the platform message type.
 */
interface IMessageListener extends EventListener
{
    /**
     * Triggered when new message received.
     * 
     * @param message
     * @param type {@link Type}
     */
    void onDatafeedMessage(String message, IMessage.Type type);

    /**
     * Triggered when new message received.
     * 
     * @param message
     * @param type {@link Type}
     */
    void onBrokerMessage(String message, IMessage.Type type);
}
