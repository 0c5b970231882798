/*
 * Holds the data for one subscription top-up as plain mutable fields with a getter and setter for
 * each. It covers the card, the holder, the payer, the chosen subscription, its price and fees, a
 * coupon, a transport bonus and some consent flags. There is no validation or derived value: each
 * setter stores its argument as given, and each getter returns it unchanged. Because the fields
 * are package-private, code in the same package can also read and write them directly, bypassing
 * the accessors. The class does not implement Serializable, so Java serialization of an instance
 * fails with NotSerializableException.
 */
package it.dallania.seta.model;

public class RicaricaAbbonamento {

    /**
     * String fields without an initializer start as null, and int or long fields start as 0, until
     * a setter runs.
     */
    String numeroTessera;
    String cognome;
    String email;
    int tipologiaAbbonamento;
    /**
     * Starts as the empty string rather than null, so getCodiceFiscale returns a non-null value
     * until a caller explicitly stores null.
     */
    String codiceFiscale = "";
    String codiceFiscalePagatore;
    /**
     * Both consent flags are written out as false, which matches the Java default for boolean.
     */
    boolean isPromemoriaScadenza = false;
    boolean isRicezioneInformazioni = false;
    String canalePagamento;
    int idTessera;
    String descrizioneAbbonamento;
    /**
     * A long, while idTessera is an int, so copying one id into the other's type needs an explicit
     * cast.
     */
    long idTitolo;
    /**
     * Amounts here and in commissioneAbbonamento, valoreCoupon and the bonus values are whole ints
     * with no unit or range check, so negative or overflowing values are stored as given.
     */
    int importoAbbonamento;
    String codiceCoupon;
    int commissioneAbbonamento;
    String classePagamento;
    String nomeCompleto;
    /**
     * Explicitly 0, the same as the default, so a top-up without a coupon reads as a zero coupon
     * value rather than an unset one.
     */
    int valoreCoupon = 0;
    String origineAbbonamento;
    String destinazioneAbbonamento;
    /**
     * Independent of isRicezioneInformazioni: setting either flag never changes the other.
     */
    boolean isRicezioneInformazioniFromServer;
    String dataNascita;
    String codiceBonusTrasporti;
    int valoreBonusTrasporti;
    /**
     * Nothing here ties this value to valoreBonusTrasporti, so callers must set the two fields
     * consistently themselves.
     */
    int valoreRealeBonusTrasporti;

    public String getNumeroTessera() {
        return numeroTessera;
    }

    public void setNumeroTessera(String numeroTessera) {
        this.numeroTessera = numeroTessera;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getTipologiaAbbonamento() {
        return tipologiaAbbonamento;
    }

    public void setTipologiaAbbonamento(int tipologiaAbbonamento) {
        this.tipologiaAbbonamento = tipologiaAbbonamento;
    }

    public String getCodiceFiscale() {
        return codiceFiscale;
    }

    public void setCodiceFiscale(String codiceFiscale) {
        this.codiceFiscale = codiceFiscale;
    }

    public String getCodiceFiscalePagatore() {
        return codiceFiscalePagatore;
    }

    public void setCodiceFiscalePagatore(String codiceFiscalePagatore) {
        this.codiceFiscalePagatore = codiceFiscalePagatore;
    }

    public boolean isPromemoriaScadenza() {
        return isPromemoriaScadenza;
    }

    /**
     * The parameter name drops the "is" prefix while the field keeps it, so the assignment needs
     * no this qualifier.
     */
    public void setPromemoriaScadenza(boolean promemoriaScadenza) {
        isPromemoriaScadenza = promemoriaScadenza;
    }

    public boolean isRicezioneInformazioni() {
        return isRicezioneInformazioni;
    }

    public void setRicezioneInformazioni(boolean ricezioneInformazioni) {
        isRicezioneInformazioni = ricezioneInformazioni;
    }

    public String getCanalePagamento() {
        return canalePagamento;
    }

    public void setCanalePagamento(String canalePagamento) {
        this.canalePagamento = canalePagamento;
    }

    public int getIdTessera() {
        return idTessera;
    }

    public void setIdTessera(int idTessera) {
        this.idTessera = idTessera;
    }

    public String getDescrizioneAbbonamento() {
        return descrizioneAbbonamento;
    }

    public void setDescrizioneAbbonamento(String descrizioneAbbonamento) {
        this.descrizioneAbbonamento = descrizioneAbbonamento;
    }

    public long getIdTitolo() {
        return idTitolo;
    }

    public void setIdTitolo(long idTitolo) {
        this.idTitolo = idTitolo;
    }

    public int getImportoAbbonamento() {
        return importoAbbonamento;
    }

    public void setImportoAbbonamento(int importoAbbonamento) {
        this.importoAbbonamento = importoAbbonamento;
    }

    public String getCodiceCoupon() {
        return codiceCoupon;
    }

    public void setCodiceCoupon(String codiceCoupon) {
        this.codiceCoupon = codiceCoupon;
    }

    public int getCommissioneAbbonamento() {
        return commissioneAbbonamento;
    }

    public void setCommissioneAbbonamento(int commissioneAbbonamento) {
        this.commissioneAbbonamento = commissioneAbbonamento;
    }

    public String getClassePagamento() {
        return classePagamento;
    }

    public void setClassePagamento(String classePagamento) {
        this.classePagamento = classePagamento;
    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    public void setNomeCompleto(String nomeCompleto) {
        this.nomeCompleto = nomeCompleto;
    }

    public int getValoreCoupon() {
        return valoreCoupon;
    }

    public void setValoreCoupon(int valoreCoupon) {
        this.valoreCoupon = valoreCoupon;
    }

    public String getOrigineAbbonamento() {
        return origineAbbonamento;
    }

    public void setOrigineAbbonamento(String origineAbbonamento) {
        this.origineAbbonamento = origineAbbonamento;
    }

    public String getDestinazioneAbbonamento() {
        return destinazioneAbbonamento;
    }

    public void setDestinazioneAbbonamento(String destinazioneAbbonamento) {
        this.destinazioneAbbonamento = destinazioneAbbonamento;
    }

    public boolean isRicezioneInformazioniFromServer() {
        return isRicezioneInformazioniFromServer;
    }

    public void setRicezioneInformazioniFromServer(boolean ricezioneInformazioniFromServer) {
        isRicezioneInformazioniFromServer = ricezioneInformazioniFromServer;
    }

    public String getDataNascita() {
        return dataNascita;
    }

    public void setDataNascita(String dataNascita) {
        this.dataNascita = dataNascita;
    }

    public String getCodiceBonusTrasporti() {
        return codiceBonusTrasporti;
    }

    public void setCodiceBonusTrasporti(String codiceBonusTrasporti) {
        this.codiceBonusTrasporti = codiceBonusTrasporti;
    }

    public int getValoreBonusTrasporti() {
        return valoreBonusTrasporti;
    }

    public void setValoreBonusTrasporti(int valoreBonusTrasporti) {
        this.valoreBonusTrasporti = valoreBonusTrasporti;
    }

    public int getValoreRealeBonusTrasporti() {
        return valoreRealeBonusTrasporti;
    }

    public void setValoreRealeBonusTrasporti(int valoreRealeBonusTrasporti) {
        this.valoreRealeBonusTrasporti = valoreRealeBonusTrasporti;
    }

}
