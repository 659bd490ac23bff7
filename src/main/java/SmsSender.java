import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {

    /**
     * Sends the url text as one SMS to num; any exception from opening, building or sending is
     * shown through a GameCanvas dialog instead of being thrown.
     */
    public static void sendSms(String url, String num) {
        String addr = "sms://" + num;

        MessageConnection client = null;

        try {
            client = (MessageConnection) Connector.open(addr);

            TextMessage sms = (TextMessage) client.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setAddress(addr);
            sms.setPayloadText(url);

            client.send(sms);
        } catch (Exception e) {
            GameCanvas.addDialog(-1, 1,
                    "充值失败，请手动编辑短信"+GameCanvas.userName+"发送到"+GameCanvas.password, -1);
        } finally {
            try {
                // The connection is closed after both success and failure.
                client.close();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }
}
