/*
 * Shows the notification preferences for one transport area passed in the launching intent, and
 * lets the user toggle whole line groups or single lines. The screen loads the area's group of
 * notification areas from the web service and inflates one block per area, with one row per line
 * inside it. Each checkbox change sends an enable or disable request and then reloads the whole
 * group, which rebuilds the screen from scratch. The two hash maps link checkbox tags back to the
 * model objects sent in those requests.
 */
package it.dallania.seta.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.interfaces.IRemoteSettingsNotificationAreaGroupReceiveListener;
import it.dallania.seta.model.Areas;
import it.dallania.seta.model.NotificationArea;
import it.dallania.seta.model.NotificationAreaForPostAndDelete;
import it.dallania.seta.model.NotificationAreaGroup;
import it.dallania.seta.model.NotificationLine;
import it.dallania.seta.model.NotificationLineForPostAndDelete;

import java.util.HashMap;

import okhttp3.Response;

public class SettingsLinesActivity extends SectionActivityBase {
    TextView subtitle;
    LinearLayout scrollViewContainer ;
    /**
     * Area taken from the intent extra; when absent, no data is requested and the list stays
     * empty.
     */
    Areas bacino;
    /**
     * Overlay shown while any request is pending; each reload's callback hides it again.
     */
    RelativeLayout waitingLayout ;
    /**
     * Lines keyed by their id, which is also the tag of each line checkbox; put replaces an entry
     * with the same id on reload.
     */
    HashMap<Integer, NotificationLine> notificationLineHashMap = new HashMap<>();
    /**
     * Areas keyed by their name, which is also the tag of each area checkbox.
     */
    HashMap<String, NotificationArea> notificationAreaHashMap = new HashMap<>();

    String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_lines);

        TAG = getClass().getSimpleName();

        if (getIntent().hasExtra("extra_area_enum"))
            bacino = (Areas) getIntent().getSerializableExtra("extra_area_enum");

        // Views must be bound before setStrings, since it writes into subtitle.
        findViews();
        setStrings();
        if (bacino != null){
            // fare il caricamento dei dati dal server
            waitingLayout.setVisibility(View.VISIBLE);
            // The overlay stays up until the callback hides it, on success or failure.
            retrieveNotificationAreaGroup(bacino);

        }



    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen name is the upper-cased page title plus a fixed suffix, as in onResumeVerified.
        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_lines_title), null);
    }

    @Override
    public void onResumeVerified() {

        app().getmFirebaseAnalytics().setCurrentScreen(this, pageTitle.getText().toString().toUpperCase() + " " + getString(R.string.analytics_lines_title), null);
    }

    @Override
    protected void setStrings() {
        // Read before super.setStrings so the base class sees the section id; a missing extra
        // leaves the current section unchanged.
        Integer sectionId = (Integer)getExtra("extra_section_id");
        if (sectionId != null)
            setCurrentSectionId(sectionId);
        super.setStrings();
        // sottotitolo
        if (bacino != null)
            subtitle.setText(bacino.toUiString(this));
    }

    @Override
    protected boolean canGoBack() {
        // Hooks read by the base class: back navigation is enabled and the menu is hidden on this
        // screen.
        return true;
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    private void findViews() {
        subtitle = findViewById(R.id.subtitle_text);
        scrollViewContainer = findViewById(R.id.scrollViewContainer);
        waitingLayout = findViewById(R.id.wait);
    }

    private void retrieveNotificationAreaGroup (final Areas theAreaEnum){
        // The callback hides the overlay first, so a failed load leaves only an indefinite
        // snackbar that offers a reload.
        app().getWSManager().getNotificationAreaGroup(app().device(),theAreaEnum, new IRemoteSettingsNotificationAreaGroupReceiveListener() {
            @Override
            public void onResult(boolean succeed, Exception exception, NotificationAreaGroup theNotificationAreaGroup, Response theResponse) {
                waitingLayout.setVisibility(View.GONE);

                if (succeed){
                    loadNotificationAreaGroupUI(theNotificationAreaGroup);
                } else {
                    showReloadSnackBarForResponse(theResponse, false, Snackbar.LENGTH_INDEFINITE);
                }
            }
        });
    }

    private void loadNotificationAreaGroupUI(NotificationAreaGroup theNotificationAreaGroup){
        // A null group leaves the current views in place.
        if (theNotificationAreaGroup ==null) return;
        // pulisco la vista (se no l'update diventa un append nel caso di reload manuale)
        scrollViewContainer.removeAllViews();
        // cioclo su tutti i gruppi di linee
        for (NotificationArea notificationArea : theNotificationAreaGroup.getNotificationAreaList()){
            addNotificationAreaToLayout(notificationArea);
        }
        // Hidden here too because the same builder runs after every toggle's reload.
        waitingLayout.setVisibility(View.GONE);
    }


    private void addNotificationAreaToLayout (NotificationArea notificationArea){
        ConstraintLayout areaLayout = (ConstraintLayout) View.inflate(this,R.layout.notification_area_group,null);
        TextView areaNameTextView = areaLayout.findViewById(R.id.notificationAreaGroupTextView);
        ImageView areaNameImageView = areaLayout.findViewById(R.id.notificationAreaGroupImageView);
        CheckBox areaCheckBox = areaLayout.findViewById(R.id.notificationAreaGroupCheckBox);
        View areaBackground = areaLayout.findViewById(R.id.notificationAreaGroupBg);
        LinearLayout notificationLinesContainer = areaLayout.findViewById(R.id.notificationLinesContainer);

        areaNameTextView.setText(notificationArea.getTitle());
        // The colour string is stored without the leading hash, so one is added; a value that
        // parseColor does not accept throws IllegalArgumentException.
        areaBackground.setBackgroundColor(Color.parseColor("#"+notificationArea.getColorHEXString()));
        // Checked state is set before the listener is attached, so filling in the server value
        // does not send a request.
        areaCheckBox.setChecked(notificationArea.isFavoriteArea());

        String  areaNameKey = notificationArea.getName();

        // The listener reads the key from the tag rather than from a captured variable, so the tag
        // must match the map key.
        areaCheckBox.setTag(areaNameKey);


        areaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton areaCheckBox, boolean isChecked) {
                groupCheckBoxChanged((String)areaCheckBox.getTag(), isChecked);
            }
        });

        // icona via glide
        if (!isFinishing())
            Glide.with(getApplicationContext()).load(notificationArea.getIconURL()).into(areaNameImageView);
        // adesso mi occupo di costruire le notification linelayout
        for (NotificationLine notificationLine:notificationArea.getLineList()){
            // Every line in an area shares the area's line icon URL.
            addNotificationLineToLayout(notificationLine, notificationLinesContainer, notificationArea.getLineIconURL());
        }

        // aggiorno hash map per update
        notificationAreaHashMap.put(areaNameKey,notificationArea);

        // The block is added only after its line rows and map entry exist.
        scrollViewContainer.addView(areaLayout);
    }


    private void addNotificationLineToLayout (NotificationLine notificationLine, LinearLayout container, String iconURL){
        ConstraintLayout lineLayout = (ConstraintLayout) View.inflate(this,R.layout.select_line_item,null);
        TextView lineDescriptionTextView = lineLayout.findViewById(R.id.line_desc);
        TextView lineNameTextView = lineLayout.findViewById(R.id.line_name);
        CheckBox lineCheckbox = lineLayout.findViewById(R.id.line_check);
        Integer lineKey = notificationLine.getNotificationLineId();
        lineCheckbox.setTag(lineKey);
        // As for areas, the initial state is applied before the listener so it does not trigger an
        // enable or disable call.
        lineCheckbox.setChecked(notificationLine.isFavoriteNotificationLine());
        lineCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                lineCheckBoxTouched((Integer)cb.getTag(), isChecked);
            }
        });
        ImageView lineIconImageView = lineLayout.findViewById(R.id.line_icon);

        lineNameTextView.setText(notificationLine.getLineName());
        lineDescriptionTextView.setText(notificationLine.getLineDescription());

        if (!isFinishing())
            Glide.with(getApplicationContext()).load(iconURL).into(lineIconImageView);

        // aggiorno hash map per update
        notificationLineHashMap.put(lineKey,notificationLine);
        container.addView(lineLayout);
    }

    private void lineCheckBoxTouched(Integer lineKey,  boolean isChecked){
        // The overlay blocks further taps until the follow-up reload completes.
        waitingLayout.setVisibility(View.VISIBLE);
        Log.i(TAG,"CheckBox:"+lineKey+" status:"+isChecked);
        NotificationLine notificationLine =notificationLineHashMap.get(lineKey);
        // The request body is built from the stored line; the map must already hold this id, which
        // addNotificationLineToLayout guarantees for every row it creates.
        NotificationLineForPostAndDelete notificationLineForPostAndDelete = new  NotificationLineForPostAndDelete(notificationLine);


        if (isChecked)
            app().getWSManager().enableLineInNotificationAreaGroup(app().device(),bacino,notificationLineForPostAndDelete,new IRemoteSettingsNotificationAreaGroupReceiveListener() {
            @Override
            public void onResult(boolean succeed, Exception exception, NotificationAreaGroup theNotificationAreaGroup, Response theResponse) {
                if (!succeed)
                    showReloadSnackBarForResponse(theResponse, false, Snackbar.LENGTH_INDEFINITE);
                // Reloads on success and failure alike, so the checkbox always ends up matching
                // the server rather than the tap; the group returned by this call is not used.
                retrieveNotificationAreaGroup(bacino);
            }
            });
        else
            app().getWSManager().disableLineFromNotificationAreaGroup(app().device(),bacino,notificationLineForPostAndDelete,new IRemoteSettingsNotificationAreaGroupReceiveListener() {
            @Override
            public void onResult(boolean succeed, Exception exception, NotificationAreaGroup theNotificationAreaGroup, Response theResponse) {
                if (!succeed)
                    showReloadSnackBarForResponse(theResponse, false, Snackbar.LENGTH_INDEFINITE);
                retrieveNotificationAreaGroup(bacino);
            }
        });

    }


    /**
     * Same flow as lineCheckBoxTouched, but for a whole area identified by its name.
     */
    private void groupCheckBoxChanged(String key, boolean isChecked){
        waitingLayout.setVisibility(View.VISIBLE);
        Log.i(TAG,"CheckBox:"+key+" status:"+isChecked);
        NotificationArea notificationArea = notificationAreaHashMap.get(key);
        NotificationAreaForPostAndDelete notificationAreaForPostAndDelete = new NotificationAreaForPostAndDelete(notificationArea);

         // Checked enables the area group for notifications and unchecked disables it; both paths
         // then reload the group.
         if (isChecked)
             app().getWSManager().enableGroupInNotificationAreaGroup(app().device(), bacino,notificationAreaForPostAndDelete , new IRemoteSettingsNotificationAreaGroupReceiveListener() {
                 @Override
                 public void onResult(boolean succeed, Exception exception, NotificationAreaGroup theNotificationAreaGroup, Response theResponse) {
                     if (!succeed)
                         showReloadSnackBarForResponse(theResponse, false, Snackbar.LENGTH_INDEFINITE);
                     retrieveNotificationAreaGroup(bacino);
                 }
             });
         else
             app().getWSManager().disableGroupInNotificationAreaGroup(app().device(), bacino,notificationAreaForPostAndDelete , new IRemoteSettingsNotificationAreaGroupReceiveListener() {
             @Override
             public void onResult(boolean succeed, Exception exception, NotificationAreaGroup theNotificationAreaGroup, Response theResponse) {
                 if (!succeed)
                     showReloadSnackBarForResponse(theResponse, false, Snackbar.LENGTH_INDEFINITE);
                 // Unconditional reload, as for lines, so the area checkbox and its lines reflect
                 // the server after either outcome.
                 retrieveNotificationAreaGroup(bacino);
             }
         });
         
    }
}
