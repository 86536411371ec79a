package com.velnedor.iesClient.notifyMessage;

//----
//接收到通知訊息的事件觀察者
abstract public class AbstractNotifyMessageEventObserver {
    //----
    public abstract void onReceiveMessage(String messageString);
}
