/*
 * Runnable that captures a MessageController, an IMessageReceiver, two texts, a number, a flag and
 * a PushPayloadObj when built, and on run passes them unchanged, in that order, to the
 * controller's _lambda$notificationOperacaoCredito$1$MessageController method, so that call can be
 * handed to whatever thread or handler runs the Runnable.
 */
package br.com.quadaro.taxi.drivermachine.obj.GCM;

public final /* synthetic */ class _$$Lambda$MessageController$zyOELLOHxWPQ8MDqwlxO_In7x0g implements Runnable {
    private final /* synthetic */ MessageController messageController;
    private final /* synthetic */ IMessageReceiver receiver;
    private final /* synthetic */ String firstText;
    private final /* synthetic */ int number;
    private final /* synthetic */ String secondText;
    private final /* synthetic */ boolean flag;
    private final /* synthetic */ PushPayloadObj payload;

    public /* synthetic */ _$$Lambda$MessageController$zyOELLOHxWPQ8MDqwlxO_In7x0g(MessageController messageController, IMessageReceiver receiver, String firstText, int number, String secondText, boolean flag, PushPayloadObj payload) {
        this.messageController = messageController;
        this.receiver = receiver;
        this.firstText = firstText;
        this.number = number;
        this.secondText = secondText;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        this.messageController._lambda$notificationOperacaoCredito$1$MessageController(this.receiver, this.firstText, this.number, this.secondText, this.flag, this.payload);
    }
}
