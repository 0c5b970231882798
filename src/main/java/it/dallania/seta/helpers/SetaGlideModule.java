/*
 * Glide module that, when components are registered, replaces Glide's loader for
 * GlideUrl-to-InputStream fetches with one backed by OkHttp, so remote images download through an
 * OkHttpClient built here with default settings.
 */
package it.dallania.seta.helpers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class SetaGlideModule extends AppGlideModule {

        @Override
        public void registerComponents(Context context, Glide glide, Registry registry) {
                OkHttpClient okHttpClient = new OkHttpClient();

                registry.replace(GlideUrl.class,
                                 InputStream.class,
                                 new OkHttpUrlLoader.Factory(okHttpClient));
        }
}
