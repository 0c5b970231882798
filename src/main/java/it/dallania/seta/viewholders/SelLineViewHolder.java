/*
 * Caches the views of one selectable line row: a check box, a line icon, a name and a description.
 */
package it.dallania.seta.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.dallania.seta.R;

public class SelLineViewHolder extends RecyclerView.ViewHolder {

    public CheckBox check;
    public TextView name, desc;
    public View icon;

    public SelLineViewHolder(View itemView) {
        super(itemView);

        // The check box is only found here; this holder neither sets its checked state nor listens
        // to it.
        check = (CheckBox) itemView.findViewById(R.id.line_check);
        icon = itemView.findViewById(R.id.line_icon);
        name = (TextView) itemView.findViewById(R.id.line_name);
        desc = (TextView) itemView.findViewById(R.id.line_desc);
    }
}
