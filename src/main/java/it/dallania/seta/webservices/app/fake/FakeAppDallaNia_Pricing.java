/*
 * Answers a fare query with one fixed PricingResponse, whatever the basin or device. The response
 * wraps a PricingSubResponse whose Pricing holds HTML-formatted notes, six tariffs, and departure
 * and arrival spots labelled from the caller's coordinates. The result goes to the listener
 * through CallbackAppSetaBase.success inside the inherited delay helper.
 */
package it.dallania.seta.webservices.app.fake;

import android.content.Context;

import it.dallania.seta.interfaces.IPricingResultListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.Coordinates;
import it.dallania.seta.model.Device;
import it.dallania.seta.model.Pricing;
import it.dallania.seta.model.PricingResponse;
import it.dallania.seta.model.Tariff;
import it.dallania.seta.webservices.app.AppDallaNia_Pricing;
import it.dallania.seta.webservices.app.CallbackAppSetaBase;

import java.util.ArrayList;

public class FakeAppDallaNia_Pricing extends AppDallaNia_Pricing {

    public FakeAppDallaNia_Pricing(Context ctx) {
        super(ctx);
    }

    @Override
    public void get(Device device, final Areas basin, final Coordinates departure, final Coordinates arrival, final IPricingResultListener lst) {
        delay(() -> CallbackAppSetaBase.success(lst, fakePricing(departure, arrival), null));
    }

    private PricingResponse fakePricing(final Coordinates departure, final Coordinates arrival) {

        final PricingResponse response = new PricingResponse();
        final Pricing pricing = new Pricing();
        response.setTariffe(new PricingResponse.PricingSubResponse());
        response.getTariffe().setInformation(pricing);

        // The note contains br and b tags, so whatever displays it must interpret HTML to show the
        // line break and the bold text.
        pricing.setNote("Questo è un esempio di note<br/>che vanno a capo e c'è un <b>testo</b> in grassetto.");
        // Only getDescription is read from each coordinate, so departure and arrival must be
        // non-null. The spot codes 300 and 401 are constants.
        pricing.setPartenza(new Pricing.Spot("300", departure.getDescription()));
        pricing.setArrivo(new Pricing.Spot("401", arrival.getDescription()));

        pricing.setTariffe(new ArrayList<Tariff>() {{
            add(Tariff.makeNew("Biglietto Corsa Semplice | 5", "A terra", "1.30 €"));
            add(Tariff.makeNew("Biglietto Corsa Semplice | 4", "A terra", "1.30 €"));
            add(Tariff.makeNew("Biglietto Corsa Semplice | 3", "A piedi", "0.99 €"));
            add(Tariff.makeNew("Biglietto Corsa Semplice | 5", "A terra", "1.30 €"));
            add(Tariff.makeNew("Biglietto Corsa Semplice | 4", "A terra", "1.30 €"));
            add(Tariff.makeNew("Biglietto Corsa Semplice | 3", "A piedi", "0.99 €"));
        }});

        return response;
    }

}
