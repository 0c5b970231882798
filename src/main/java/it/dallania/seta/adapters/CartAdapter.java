/*
 * Binds cart items into rows showing title, validity and zones, a comma-decimal price and the
 * quantity. The plus and minus buttons change the item's quantity in place, refresh that row and
 * then notify the OnAmountChangedListener. The trash button only notifies the listener, so
 * removing the item is left to the listener.
 */
package it.dallania.seta.adapters;

import android.view.View;

import it.dallania.seta.base_classes.RecyclerAdapterBase;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.CartResponseModel;
import it.dallania.seta.viewholders.CartViewHolder;

public class CartAdapter extends RecyclerAdapterBase<CartViewHolder, CartResponseModel.CartItem> {


    public CartAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected CartViewHolder makeViewHolder(View view) {
        return new CartViewHolder(view);
    }

    /**
     * The base-class hooks return placeholders because onBindViewHolder below reads the item
     * fields directly.
     */
    @Override
    protected int getImgDrawable(CartResponseModel.CartItem object) {
        return 0;
    }

    @Override
    protected String getName(CartResponseModel.CartItem object) {
        return "";
    }

    @Override
    protected String getDesc(CartResponseModel.CartItem object) {
        return "";
    }



    protected String getItemTitle(CartResponseModel.CartItem object) {
        if(object == null) return "---";
        return object.getItemDescription();
    }

    protected String getItemSubtitle(CartResponseModel.CartItem object) {
        if(object == null) return "---";
        int n_zone = object.getnZoneAttraversate();
        // The sentinels 999 and 0 both display as one zone, e.g. 999 gives "Zone attraversate: 1".
        if(n_zone == 999 || n_zone == 0){
            n_zone = 1;
        }
        return "Validità: " + object.getMinutiValidita() + " minuti" + "\nZone attraversate: " + n_zone;
    }

    protected String getItemPrice(CartResponseModel.CartItem object) {
        if(object == null) return "---";
        // Turns the decimal point into a comma, e.g. "1.50" becomes "1,50 €".
        return object.getPrezzo().replace(".", ",") + " €";
    }

    protected String getItemAmount(CartResponseModel.CartItem object) {
        if(object == null) return "0x";
        return String.valueOf(object.getQuantita());
    }



    @Override
    protected boolean isChecked(CartResponseModel.CartItem object) {
        return false;
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        //Get object
        CartResponseModel.CartItem object = this.get(position);

        String itemTitle = getItemTitle(object);
        String itemSubtitle = getItemSubtitle(object);
        String itemPrice = getItemPrice(object);
        String itemAmount = getItemAmount(object);
        // The left label adds an "x" to the quantity, e.g. 2 becomes "2x".
        String itemAmountLeft = getItemAmount(object) + "x";


        //Setting views
        ViewHelper.text(holder.itemTitle, itemTitle);
        ViewHelper.text(holder.itemSubTitle, itemSubtitle);
        ViewHelper.text(holder.itemPrice, itemPrice);
        ViewHelper.text(holder.itemAmount, itemAmount);
        ViewHelper.text(holder.itemAmountLeft, itemAmountLeft);


        //Setting tags
        ViewHelper.tag(holder.itemView, position);


        //Click actions
        ViewHelper.click(holder.itemView, this.itemClickListener);
        // Each lambda captures the position from this bind, and it is refreshed whenever the row
        // is rebound.
        holder.btnPlus.setOnClickListener((view) -> {
            plus(position);
        });
        holder.btnMinus.setOnClickListener((view)->{
            minus(position);
        });
        holder.btnTrash.setOnClickListener((view)->{
            deleteItem(position);
        });
    }


    public void minus(int position) {
        CartResponseModel.CartItem object = this.get(position);

        // Quantity never drops below 1 through minus; at 1 the call returns without a refresh or a
        // listener call.
        if(object.getQuantita() == 1){
            return;
        }else{
            object.setQuantita(object.getQuantita() - 1);
            notifyItemChanged(position);

            if(amountChangedListener != null){
                amountChangedListener.onAmountSubtracted(position);
            }
        }
    }

    public void plus(int position) {
        CartResponseModel.CartItem object = this.get(position);
        object.setQuantita(object.getQuantita() + 1);
        notifyItemChanged(position);

        if(amountChangedListener != null){
            amountChangedListener.onAmountAdded(position);
        }
    }

    /**
     * Nothing changes in the data here; the listener must remove the item and refresh the list.
     */
    public void deleteItem(int position) {

        if(amountChangedListener != null){
            amountChangedListener.onDeleteTapped(position);
        }
    }





    //INTERFACE
    public interface OnAmountChangedListener{
        void onAmountAdded(int position);
        void onAmountSubtracted(int position);
        void onDeleteTapped(int position);
    }
    private OnAmountChangedListener amountChangedListener;
    public void setOnAmountChangedListener(OnAmountChangedListener listener) {
        this.amountChangedListener = listener;
    }

}
