package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Request of a stored photo by its id. The downloaded image bytes are attached by ObterFotoService
 * and are not part of the JSON.
 */
public class ObterFotoObj extends DefaultObj {

    private static final long serialVersionUID = 2734471010524361311L;

    private String user_id;
    private String id;
    /**
     * Being transient, the image also stays out of a serialized copy and comes back null after
     * deserialization.
     */
    private transient byte[] imageBytes;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
