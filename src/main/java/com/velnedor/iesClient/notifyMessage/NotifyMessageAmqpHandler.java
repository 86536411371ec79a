/*
 * Connects to an AMQP broker through the RabbitMQ client and delivers each message for one login
 * and device to an observer as text. startReceiveMessage declares a durable topic exchange and a
 * durable queue named from the login and device IDs, binds them with a routing key that covers
 * every key under that login, and starts an auto-acknowledging consumer. Each message body is
 * decoded from UTF-8, its backslash escapes are expanded by unicodeToUtf8, and one pair of
 * surrounding double quotes is removed. The connection and channel stay in fields until
 * stopReceiveMessage closes them and sets both to null.
 */
package com.velnedor.iesClient.notifyMessage;

import android.util.Log;

import com.velnedor.iesClient.metadata.NotifyMessageSetting;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class NotifyMessageAmqpHandler {
    //----
    private Connection connection;
    private Channel channel;

    /**
     * Shared object returned by getInstance; it is public, so code outside can replace it.
     */
    public static NotifyMessageAmqpHandler instance;
    /**
     * Creates the object on first call only; there is no locking, so two threads calling at the
     * same moment can each create one.
     */
    public static NotifyMessageAmqpHandler getInstance() {
        if(instance != null)
            return instance;

        NotifyMessageAmqpHandler.instance = new NotifyMessageAmqpHandler();
        return NotifyMessageAmqpHandler.instance;
    }
    //----
    public void startReceiveMessage(NotifyMessageSetting messageSetting,
                                    final AbstractNotifyMessageEventObserver messageEventObserver) {
        // A null setting or observer returns silently and opens no connection.
        if (messageSetting == null)
            return;

        if (messageEventObserver == null)
            return;

        final String uriString = messageSetting.getAmqpServerUri();
        // Gives each login and device pair its own queue, e.g. login "abc" and device "d1" give
        // "ns_s_abc_d1".
        String queueName = "ns_s_" +  messageSetting.getMessageLoginID() + "_" +
                messageSetting.getMessageDeviceID();
        // With prefix "p" and login "abc" this is "p.aclassone_student.abc.#"; in a topic exchange
        // "#" matches zero or more words, so all routing keys under that login reach the queue.
        final String queueRoutingKey = messageSetting.getAmqpRoutingPrefix() + ".aclassone_student." +
                messageSetting.getMessageLoginID() + ".#";

        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setUri(uriString);
            factory.setVirtualHost("/");
            // Lets the client library reconnect and restore the channel and consumer after a
            // network failure.
            factory.setAutomaticRecoveryEnabled(true);

            // Calling start again without stop replaces these fields, so stop then closes only the
            // newest pair.
            this.connection = factory.newConnection();
            this.channel = this.connection.createChannel();

            String exchangeType = "topic";
            String exchangeName = "ns_ex_sending";
            this.channel.exchangeDeclare(exchangeName, exchangeType, true);

            // Durable, not exclusive and not auto-deleted, so the queue outlives the connection
            // and keeps messages that arrive while the app is offline.
            this.channel.queueDeclare(queueName, true, false, false, null);
            this.channel.queueBind(queueName, exchangeName, queueRoutingKey);

            final DefaultConsumer consumer = new DefaultConsumer(this.channel) {
                @Override
                public void handleDelivery(String consumerTag,
                                           Envelope envelope,
                                           AMQP.BasicProperties properties,
                                           byte[] body) throws IOException {
                    String messageString = new String(body, "UTF-8");
                    messageString = NotifyMessageAmqpHandler.this.unicodeToUtf8(messageString);

                    // Removes only one outer pair, e.g. "\"hi\"" becomes "hi".
                    if(messageString.startsWith("\"") && messageString.endsWith("\""))
                        messageString = messageString.substring(1, messageString.length() - 1);

                    // Runs on the client library's consumer thread, not the Android main thread.
                    messageEventObserver.onReceiveMessage(messageString);
                }
            };
            // autoAck is true, so the broker treats a message as handled once it is delivered,
            // even if the observer then throws.
            channel.basicConsume(queueName, true, consumer);

            Log.i("NotifyMessageAmqpHandler", "start receive amqp");
            //不記錄網址中的帳號密碼
            Log.i("NotifyMessageAmqpHandler", "  - uri:" + uriString.replaceAll("//[^/@]*@", "//"));
            Log.i("NotifyMessageAmqpHandler", "  - queue name:" + queueName);
            Log.i("NotifyMessageAmqpHandler", "  - queue routing key:" + queueRoutingKey);
        } catch (IOException e) {
            // Failures are only printed; the method returns normally, and any connection opened
            // before the failure stays in the field for stop to close.
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    //----
    public void stopReceiveMessage() {
        Log.i("NotifyMessageAmqpHandler", "stop receive amqp");

        try {
            // The inner finally closes the connection even when closing the channel throws.
            try {
                if (this.channel != null)
                    this.channel.close();
            } finally {
                if (this.connection != null)
                    this.connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            // Both fields are cleared in every case, so a second stop does nothing and the next
            // start begins with no channel or connection.
            this.channel = null;
            this.connection = null;
        }
    }
    //----
    //將包含 unicode 字碼的字串轉為 Utf8 的字串
    private String unicodeToUtf8(String unicodeString) {
        // Reads the string once: a backslash plus 'u' must be followed by exactly four hex digits,
        // which become one UTF-16 char; t, r, n and f become control characters; any other escaped
        // char is kept as is, so "\\\\" gives one backslash.
        int srcCounter = 0;
        final int srcLength = unicodeString.length();
        final List<Character> decimalDigitalChars = Arrays.asList('0','1','2','3','4','5','6','7','8','9');
        final List<Character>  lowercaseAlphabetChars = Arrays.asList('a','b','c','d','e','f');
        final List<Character>  uppercaseAlphabetChars = Arrays.asList('A','B','C','D','E','F');
        StringBuffer outBuffer = new StringBuffer(srcLength);

        while(srcCounter < srcLength) {
            char currentDestChar;
            char currentChar = unicodeString.charAt(srcCounter++);

            if(currentChar != '\\') {
                outBuffer.append(currentChar);
                continue;
            }
            currentChar = unicodeString.charAt(srcCounter++);

            if (currentChar == 'u') {
                int value = 0;

                for (int i=0; i<4; i++)
                {
                    currentChar = unicodeString.charAt(srcCounter++);

                    if(decimalDigitalChars.contains(currentChar))
                    {
                        // Each digit shifts the value left by four bits, e.g. "4e2d" gives 0x4,
                        // 0x4e, 0x4e2, then 0x4e2d.
                        value = (value << 4) + currentChar - '0';
                        continue;
                    }

                    if(lowercaseAlphabetChars.contains(currentChar))
                    {
                        value = (value << 4) + 10 + currentChar - 'a';
                        continue;
                    }

                    if(uppercaseAlphabetChars.contains(currentChar))
                    {
                        value = (value << 4) + 10 + currentChar - 'A';
                        continue;
                    }

                    // Any character that is not a hex digit stops the decoding with this
                    // exception.
                    throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                }
                // Four hex digits give at most 0xFFFF, so the cast to char loses nothing.
                outBuffer.append((char) value);
                continue;
            }

            if (currentChar == 't')
                currentDestChar = '\t';
            else if (currentChar == 'r')
                currentDestChar = '\r';
            else if (currentChar == 'n')
                currentDestChar = '\n';
            else if (currentChar == 'f')
                currentDestChar = '\f';
            else
                currentDestChar = currentChar;

            outBuffer.append(currentDestChar);
        }

        return outBuffer.toString();
    }
}
