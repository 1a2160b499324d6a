/*
 * Holds the URL plus optional width, height and fill color for DownloadSVGImageTask. A null width
 * or height keeps the document size, and a null color adds no CSS.
 */
package br.com.quadaro.taxi.drivermachine.taxista.tasks.DownloadImageTask;

public class DownloadSVGImageTaskParams {
    String url;
    Integer width;
    Integer height;
    Integer color;

    public DownloadSVGImageTaskParams(String url, Integer w, Integer h, Integer color) {
        this.url = url;
        this.height = h;
        this.width = w;
        this.color = color;
    }

    public DownloadSVGImageTaskParams(String url, Integer w, Integer h) {
        this(url, w, h, null);
    }

    DownloadSVGImageTaskParams(final String url) {
        this(url, null, null, null);
    }
}
