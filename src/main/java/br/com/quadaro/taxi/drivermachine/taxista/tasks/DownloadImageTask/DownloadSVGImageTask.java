/*
 * Downloads an SVG from a URL on a background thread and shows it in an ImageView on the UI
 * thread. doInBackground keeps the params array so that onPostExecute can read the requested size
 * and color after parsing. Only the first params entry is ever read.
 */
package br.com.quadaro.taxi.drivermachine.taxista.tasks.DownloadImageTask;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.URL;

public class DownloadSVGImageTask extends AsyncTask<DownloadSVGImageTaskParams, Void, SVG> {

    /**
     * Target view that receives the rendered drawable in onPostExecute.
     */
    ImageView bmImage;
    DownloadSVGImageTaskParams[] params;

    Context ctx;

    public DownloadSVGImageTask(Context ctx, ImageView bmImage) {
        this.ctx = ctx;
        this.bmImage = bmImage;
    }

    /**
     * Any exception while opening or parsing is logged and becomes a null result, which
     * onPostExecute treats as nothing to show.
     */
    protected SVG doInBackground(DownloadSVGImageTaskParams... args) {
        this.params = args;
        String urldisplay = args[0].url;
        SVG svg = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            svg = SVG.getFromInputStream(in);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return svg;
    }

    protected void onPostExecute(SVG svg) {
        if(svg != null) {
            // The size is overridden only when both width and height are given; otherwise the
            // document's own size is used for rendering.
            if(params[0].width != null && params[0].height != null) {
                svg.setDocumentWidth(params[0].width);
                svg.setDocumentHeight(params[0].height);
            }

            RenderOptions renderOpt = RenderOptions.create();

            if(params[0].color != null) {
                // The mask keeps only the low 24 bits and drops alpha, so 0xFF336699 is written as
                // #336699 in a CSS rule that fills the svg element.
                renderOpt = renderOpt.css(String.format("svg { fill: #%06X; }", 0xFFFFFF & params[0].color));
            }

            Picture picture = svg.renderToPicture((int) svg.getDocumentWidth(), (int) svg.getDocumentHeight(), renderOpt);
            PictureDrawable pictureDrawable = new PictureDrawable(picture);
            bmImage.setImageDrawable(pictureDrawable);
        }
    }
}
