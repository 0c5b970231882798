/*
 * Serves the favorite-area calls with fixed results, each reply wrapped in the inherited delay
 * helper. get always yields a new FavoriteArea set to Const.REMOTE_DEF_AREA, whatever device is
 * given. post returns the same preference object it received, so the caller sees its own value
 * echoed back as the stored one.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.Const;
import it.dallania.seta.interfaces.IRemoteSettingsFavoriteAreaUpdateReceiveListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.FavoriteArea;
import it.dallania.seta.webservices.app.AppDallaNia_Favorite_Area;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

public class FakeAppDallaNia_FavoriteArea extends AppDallaNia_Favorite_Area {

    public FakeAppDallaNia_FavoriteArea(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, final IRemoteSettingsFavoriteAreaUpdateReceiveListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakePreference(), null));
    }

    @Override
    public void post(Device device, final FavoriteArea preference, IRemoteSettingsFavoriteAreaUpdateReceiveListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, preference, null));
    }

    private FavoriteArea fakePreference() {
        FavoriteArea preference = new FavoriteArea();
        preference.setArea(Const.REMOTE_DEF_AREA);
        return preference;
    }
}
