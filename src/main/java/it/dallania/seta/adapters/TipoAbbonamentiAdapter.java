/*
 * Lists subscription contracts as rows with name, price, commission, expiry and a card image that
 * marks one selected row. Amounts arrive in hundredths and are shown with two decimals. Expiry is
 * a millisecond timestamp formatted with the Italian locale. The Context saved in
 * onCreateViewHolder is what onBindViewHolder uses to read the label strings, which works because
 * RecyclerView creates a holder before binding it.
 */
package it.dallania.seta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;
import it.dallania.seta.model.Contratto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TipoAbbonamentiAdapter extends RecyclerView.Adapter<TipoAbbonamentiAdapter.ViewHolder> {

    /**
     * Holds the row views found in the inflated row_tipi_abbonamento layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOrigine;
        public TextView txtDestinazione;
        public TextView txtDescrizioneAbbonamento;
        public TextView txtCostoAbbonamento;
        public TextView txtCommissioneAbbonamento;
        public ImageView imgTipoAbbonamento;
        public TextView txtScadenza;

        public ViewHolder(View view) {
            super(view);
            txtDescrizioneAbbonamento = (TextView)itemView.findViewById(R.id.txtDescrizioneTessera);

            txtCostoAbbonamento = (TextView)itemView.findViewById(R.id.txtCostoAbbonamento);

            txtCommissioneAbbonamento = (TextView)itemView.findViewById(R.id.txtCommissioneAbbonamento);

            imgTipoAbbonamento = (ImageView)itemView.findViewById(R.id.imgAbbonamento);
            txtScadenza = (TextView)view.findViewById(R.id.txtScadenzaAbbonamento);
        }
    }

    private Context mContext;
    private ArrayList<Contratto> mDataset;
    /**
     * Position drawn with the selected card image; the constructor sets -1, meaning none. The
     * setter does not notify, so the caller must refresh the list to redraw.
     */
    private int selectedPositionItem;

    public void setSelectedPositionItem(int selectedPositionItem) {
        this.selectedPositionItem = selectedPositionItem;
    }

    public TipoAbbonamentiAdapter(ArrayList<Contratto> myDataset) {
        selectedPositionItem = -1;
        mDataset = myDataset;
    }

    @Override
    public TipoAbbonamentiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tipi_abbonamento, parent, false);
        mContext = parent.getContext();
        TipoAbbonamentiAdapter.ViewHolder vh = new TipoAbbonamentiAdapter.ViewHolder(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Contratto contratto = mDataset.get(position);
        // Price and commission are stored in hundredths: 1250 becomes 12.5 and prints as "12.50",
        // 75 becomes 0.75. String.format uses the device default locale, so the decimal separator
        // follows it.
        float importo = (float)contratto.getImporto() / 100;
        float commissione = contratto.getCommissione() == 0 ? 0.0F : contratto.getCommissione() / 100.0F;

        holder.txtDescrizioneAbbonamento.setText(contratto.getNomeContratto());
        holder.txtCostoAbbonamento.setText(mContext.getString(R.string.prezzo_abbonamento)+ String.format("%.02f", importo));
        holder.txtCommissioneAbbonamento.setText(mContext.getString(R.string.prezzo_commissione)+String.format("%.02f", commissione));
        // Passing null as the time zone leaves the formatter on the device default zone. A zero or
        // missing expiry prints as "Scadenza: " with nothing after it.
        String formattedTimestamp = formatTimestampToString(contratto.getScadenza(), "dd/MM/yyyy HH:mm", Locale.ITALY, null);

        holder.txtScadenza.setText("Scadenza: " + formattedTimestamp);
        // Only the row at selectedPositionItem gets the selected card. Every other row is reset to
        // the unselected image, because holders are recycled.
        if(position != selectedPositionItem){
            holder.imgTipoAbbonamento.setBackgroundResource(R.drawable.img_tessera_no_select);
        }
        else{
            holder.imgTipoAbbonamento.setBackgroundResource(R.drawable.img_tessera_select);
        }

    }

    /**
     * The timestamp is read as milliseconds since the epoch, as Date expects. An invalid pattern
     * makes SimpleDateFormat throw, and the catch turns that into an empty string as well.
     */
    public static String formatTimestampToString(long timestamp, String dateFormatString, Locale locale, TimeZone timeZone) {
        // Validazione del timestamp: se minore o uguale a 0, restituisci una stringa vuota
        if (timestamp <= 0) {
            return "";
        }

        // Imposta il formato predefinito se dateFormatString è null o vuoto
        if (dateFormatString == null || dateFormatString.isEmpty()) {
            dateFormatString = "dd/MM/yyyy HH:mm";
        }

        // Imposta la lingua predefinita se locale è null
        if (locale == null) {
            locale = Locale.getDefault();
        }

        try {
            // Converte il timestamp in una data
            Date date = new Date(timestamp);

            // Crea il formato di data con la locale specificata
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, locale);

            // Imposta il fuso orario se fornito
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            }

            // Formatta la data in una stringa
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
