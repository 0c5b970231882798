/*
 * Stands in for the bitmap downloader without touching the network. Any addUrl call registers one
 * fixed URL in the blocking group, using a bundled drawable as its bitmap. getResource answers for
 * that fixed URL whatever URL is asked for. addUrl never increments a counter, so checkNow finds
 * both groups done.
 */
package it.dallania.seta.downloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.dallania.seta.R;

public class FakeBitmapDownloader extends BitmapDownloader {
    private Resources ctxResource;

    public FakeBitmapDownloader(Context ctx) {
        super(ctx);
        ctxResource = ctx.getResources();
    }

    @Override
    public void addUrl(String url,boolean blocking) {
        // Only the first call adds the entry. Later calls return here whatever their arguments.
        if (blockingUrls.contains("http://www.company.example/images/banner-news/lavori-in-corso.png")) return;

        Bitmap bitmap = BitmapFactory.decodeResource(ctxResource,R.drawable.example_icon);
        blockingUrls.add("http://www.company.example/images/banner-news/lavori-in-corso.png");
        newUrl("http://www.company.example/images/banner-news/lavori-in-corso.png");
        // Set after newUrl, because newUrl resets readiness to false and the resource to null.
        readyness.put("http://www.company.example/images/banner-news/lavori-in-corso.png",true);
        resources.put("http://www.company.example/images/banner-news/lavori-in-corso.png",bitmap);
    }

    @Override
    public Bitmap getResource(String url) {
        return super.getResource("http://www.company.example/images/banner-news/lavori-in-corso.png");
    }
}
