package br.com.quadaro.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * A chat message, with the short keys the server and the chat push use.
 */
public class MensagemJson implements Serializable {

    private static final long serialVersionUID = -8136452207755910434L;

    /**
     * Author name.
     */
    public String au;
    /**
     * True when the message was sent by this driver.
     */
    public boolean eu;
    /**
     * Date and time, "yyyy-MM-dd HH:mm:ss".
     */
    public String dt;
    /**
     * Sequence number of the message in its conversation.
     */
    public String sq;
    /**
     * Type of the author's user.
     */
    public String tu;
    /**
     * Text.
     */
    public String tx;
}
