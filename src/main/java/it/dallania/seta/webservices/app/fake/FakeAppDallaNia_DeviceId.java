/*
 * Answers the device-id post with a Device built from constant values, ignoring the Device passed
 * in, and delivers it through CallbackAppSetaBase.success inside the inherited delay helper.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.interfaces.IDeviceIdResultListener;
import it.dallania.seta.model.Device;
import it.dallania.seta.webservices.app.AppDallaNia_DeviceId;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

public class FakeAppDallaNia_DeviceId extends AppDallaNia_DeviceId {

    public FakeAppDallaNia_DeviceId(Context ctx) {
        super(ctx);
    }

    @Override
    public void post(Device device, IDeviceIdResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakeDevice(), null));
    }

    private Device fakeDevice() {
        return Device.build("12345", 0.0F, "", "lastV");
    }
}
