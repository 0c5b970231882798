/*
 * Exposes twelve customer and payment fields to kSOAP2 as indexed properties so they can be
 * written into a SOAP request. The serializer calls getPropertyCount and then, for each index,
 * calls getPropertyInfo for the element name, type and namespace and getProperty for the value.
 * setProperty writes values back by the same index. The three switches share one index order, from
 * 0 for cardid to 11 for trackid, so they must always agree with each other and with the count.
 */
package it.dallania.seta.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SOAPCustomerId implements KvmSerializable {

    /**
     * An instance field stamped onto every property's PropertyInfo, so all twelve elements share
     * one namespace.
     */
    private String NAMESPACE = "http://api.mbe.cartsc.eu";
    public String cardid;
    public String cardnum;
    public String codicecliente;
    public String contrattoselezionato;
    public String customerid;
    public String dataevento;
    public String datariferimentocliente;
    /**
     * Boxed Integers, so importo, importospese and importotessera can be null, and getProperty
     * then returns null for slots 7 to 9.
     */
    public Integer importo;
    public Integer importospese;
    public Integer importotessera;
    public String riferimentocliente;
    public String trackid;

    /**
     * Leaves every field null so that the properties can be filled in later through setProperty or
     * direct assignment.
     */
    public SOAPCustomerId() {

    }

    /**
     * Parameters appear in the same order as property indexes 0 to 11.
     */
    public SOAPCustomerId(String cardid, String cardnum, String codicecliente, String contrattoselezionato, String customerid, String dataevento, String datariferimentocliente, Integer importo, Integer importospese, Integer importotessera, String riferimentocliente, String trackid) {
        this.cardid = cardid;
        this.cardnum = cardnum;
        this.codicecliente = codicecliente;
        this.contrattoselezionato = contrattoselezionato;
        this.customerid = customerid;
        this.dataevento = dataevento;
        this.datariferimentocliente = datariferimentocliente;
        this.importo = importo;
        this.importospese = importospese;
        this.importotessera = importotessera;
        this.riferimentocliente = riferimentocliente;
        this.trackid = trackid;
    }

    @Override
    public Object getProperty(int i) {
        // Any index outside 0 to 11 falls through to the null return.
        switch (i) {
            case 0:
                return cardid;
            case 1:
                return cardnum;
            case 2:
                return codicecliente;
            case 3:
                return contrattoselezionato;
            case 4:
                return customerid;
            case 5:
                return dataevento;
            case 6:
                return datariferimentocliente;
            case 7:
                return importo;
            case 8:
                return importospese;
            case 9:
                return importotessera;
            case 10:
                return riferimentocliente;
            case 11:
                return trackid;
        }
        return null;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        // Slots 7 to 9 are typed Integer.class and all the others STRING_CLASS. An unknown index
        // leaves propertyInfo untouched.
        switch (i) {
            case 0:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "cardid";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 1:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "cardnum";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 2:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "codicecliente";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 3:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "contrattoselezionato";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 4:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "customerid";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 5:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "dataevento";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 6:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "datariferimentocliente";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 7:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "importo";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 8:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "importospese";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 9:
                propertyInfo.type = Integer.class;
                propertyInfo.name = "importotessera";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 10:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "riferimentocliente";
                propertyInfo.namespace = NAMESPACE;
                break;
            case 11:
                propertyInfo.type = PropertyInfo.STRING_CLASS;
                propertyInfo.name = "trackid";
                propertyInfo.namespace = NAMESPACE;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // For string slots value must be non-null because toString() is called on it. Slots 7 to 9
        // require an actual Integer, since the value is cast directly. Unknown indexes are
        // ignored.
        switch (index) {
            case 0:
                cardid = value.toString();
                break;
            case 1:
                cardnum = value.toString();
                break;
            case 2:
                codicecliente = value.toString();
                break;
            case 3:
                contrattoselezionato = value.toString();
                break;
            case 4:
                customerid = value.toString();
                break;
            case 5:
                dataevento = value.toString();
                break;
            case 6:
                datariferimentocliente = value.toString();
                break;
            case 7:
                importo = (Integer) value;
                break;
            case 8:
                importospese = (Integer) value;
                break;
            case 9:
                importotessera = (Integer) value;
                break;
            case 10:
                riferimentocliente = value.toString();
                break;
            case 11:
                trackid = value.toString();
                break;
            default:
                break;
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of switch cases: adding a field means updating this count and all
        // three switches together.
        return 12;
    }
}
