/*
 * Supplies address suggestions to an autocomplete field through the Places compat GeoDataClient,
 * restricted to Italian geocode results and biased to the COORD_BOUNDS_ER bounds. The Filter
 * fetches only while isSearching is true: performFiltering blocks for predictions and clears the
 * flag, and publishResults then swaps in the new list. Rows are tagged with their position, so
 * getFullCoordinates(View) can map a tapped row to its Coordinates and run a second blocking place
 * lookup that fills in the LatLng. Both lookups wait up to 30 seconds each, so they must run off
 * the main thread.
 */
package it.dallania.seta.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;

import it.dallania.seta.Const;
import it.dallania.seta.R;
import it.dallania.seta.helpers.ViewHelper;
import it.dallania.seta.model.Coordinates;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//FILTERABLE E' NECESSARIO PER LA AUTOCOMPLETE
public class AddressLocationsArrayAdapter extends ArrayAdapter<Coordinates> implements Filterable {

    /**
     * Stays null until the first published result, which getCount reports as zero rows.
     */
    List<Coordinates> resultList;

    //LISTENER
    View.OnClickListener itemClickListener;
    View.OnClickListener iconClickListener;

    //GRAFICA
    int imgDrawable = R.drawable.preferito_bianco;

    //LOGICA RICERCA COORDINATE E CARICAMENTO DATI
    private GeoDataClient mGeoDataClient;
    private String lastSearch = "";
    private String newSearch = "";
    private AutocompleteFilter mAutoFilter;
    private LatLngBounds mBounds;
    /**
     * Gate set by the caller before triggering filtering; it is cleared once predictions are
     * fetched, which lets publishResults apply them.
     */
    public boolean isSearching = false;

    public AddressLocationsArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.mGeoDataClient = Places.getGeoDataClient(context);

        // Bounds for Emilia Romagna Region
        this.mBounds = Const.COORD_BOUNDS_ER;

        // Filter for Country "IT" = ITALIA and geocoding results
        this.mAutoFilter =  new AutocompleteFilter.Builder()
                .setCountry("IT")
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE)
                .build();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getCount() {
        if(resultList == null){
            return 0;
        }else{
            return resultList.size();
        }
    }

    @Override
    public Coordinates getItem(int position) {
        Log.d("NEW_PLACES_API","getItem: position " + position);
        // Out-of-range positions give null, e.g. with 3 results, position 3 returns null rather
        // than throwing.
        if(resultList != null && position >= 0 && position <= resultList.size()-1){
            return resultList.get(position);
        }else{
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("NEW_PLACES_API","getView: position " + position);
        // wrap prepares the reusable row, then ArrayAdapter fills the text view given by
        // textViewResourceId with the text of getItem(position).
        convertView = wrap(convertView, position);
        return super.getView(position, convertView, parent);
    }

    private View wrap(View view, int position) {
        Log.d("NEW_PLACES_API","wrap view " + position);
        // Returning null here makes ArrayAdapter inflate its own resource instead.
        if (position < 0) return null;

        //Create view if none are available
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.autocomplete_address_item, null);
        }

        Log.d("NEW_PLACES_API","wrap view after if " + position);


        //Get views
        ImageView line_icon = view.findViewById(R.id.list_icon);
        //Icon
        ViewHelper.click(line_icon, null);
        //Row
        ViewHelper.click(view, itemClickListener);

        //Assign tags
        ViewHelper.tag(line_icon, position);
        // The position tag is what getFullCoordinates(View) reads back to find the chosen item.
        ViewHelper.tag(view, position);

        ViewHelper.image(line_icon, imgDrawable);


        return view;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a Filter worker thread and publishResults runs on the UI
        // thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // Empty results have count 0 and null values, so publishResults keeps the old list
                // and invalidates the dropdown.
                if (!isSearching){
                    Log.d("NEW_PLACES_API","automatically called but not searching mode");
                    return filterResults;
                }

                //Results.contraint contains text from autocomplete text view field
                List<Coordinates> found = getAutoComplete(constraint.toString());
                //Annull isSearching
                isSearching = false;


                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // If the caller set isSearching again before this runs, this batch is dropped and
                // the newer search publishes instead.
                if(!isSearching){
                    // The list the dropdown reads is replaced here, on the UI thread, with its notification
                    if (results != null && results.values != null) resultList = (List<Coordinates>) results.values;
                    if (results != null && results.count > 0) {
                        Log.d("NEW_PLACES_API","publish result: " + results.count + " notifyDataSetChangedCalled");
                        notifyDataSetChanged();
                    } else {
                        Log.d("NEW_PLACES_API","publish result: no results");
                        notifyDataSetInvalidated();
                    }
                }

            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                Log.d("NEW_PLACES_API","convert result to string");
                if (resultValue instanceof Coordinates) {
                    Coordinates coord = (Coordinates) resultValue;
                    return coord.getDescription();
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };

        return filter;
    }


    //AUTOCOMPLETE METHODS

    public List<Coordinates> getAutoComplete(String constraint) {
        // A fresh local list shadows the field, so a failed lookup returns an empty list instead
        // of touching the displayed one.
        List<Coordinates> resultList = new ArrayList<>();

        if (mGeoDataClient == null) return resultList;

        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(constraint, mBounds, mAutoFilter);

        try {
            // Failures here are only logged; getResult below then throws, and the catch leaves the
            // list empty.
            Tasks.await(results, 30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        try {
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).

            //RESULTLIST VIENE RINNOVATA PRIMA DI COPIARLA
            resultList.clear();
            for (AutocompletePrediction prediction : autocompletePredictions) {
                Coordinates coord = makeCoordFromAutocompletePrediction(prediction);
                resultList.add(coord);
            }

        } catch (RuntimeExecutionException | IllegalStateException e) {
            // If the API returns a status code indicating that there was an error, this exception
            // is thrown; an unfinished task (the wait above timed out) throws IllegalStateException.
            e.printStackTrace();
        }

        return resultList;
    }

    private Coordinates makeCoordFromAutocompletePrediction(AutocompletePrediction prediction) {
        Coordinates coord = new Coordinates();
        // The bold style span is lost by toString(), so the description is plain text.
        coord.setDescription(prediction.getFullText(Const.CHAR_STYLE_BOLD).toString());
        coord.setGoogleId(prediction.getPlaceId());
        return coord;
    }


    //GET COMPLETE COORDINATES
    public Coordinates getFullCoordinates(View view){

        if(view == null || view.getTag() == null){
            return null;
        }else{
            // The tag holds the Integer position set in wrap.
            int position = (Integer) view.getTag();
            return getFullCoordinates(position);
        }
    }

    public Coordinates getFullCoordinates(int position) {
        Coordinates coord = getItem(position);

        // A missing item (bad position or empty list) returns null before any network call.
        if(coord == null){ return coord;}

        if(mGeoDataClient == null) {return null;}

        Task<PlaceBufferResponse> results =
                mGeoDataClient.getPlaceById(coord.getGoogleId());


        try {
            Tasks.await(results, 30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        try {
                PlaceBufferResponse places = results.getResult();
                // Only the first matching place is used; with none, the Coordinates are returned
                // without a LatLng.
                if (places.getCount() > 0){
                    LatLng latLng = places.get(0).getLatLng();
                    coord.setLatLng(latLng);
                }
                // Closing releases the place buffer once the LatLng has been copied out.
                places.close();

        } catch (RuntimeExecutionException | IllegalStateException e) {
            e.printStackTrace();
        }
        // The object is the same instance held in resultList, so the filled LatLng is also visible
        // through getItem.
        return coord;
    }
}
