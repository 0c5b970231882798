/*
 * Filter screen for the full timetable. It builds two checkbox groups from the table it receives:
 * one box per distinct line name and one per distinct destination. Each box starts checked when
 * its value is in the incoming selected list. An item box adds or removes its tag in the matching
 * selected list, and unchecking one also clears its group's "all" box. Toggling an "all" box sets
 * every box in its group, and those item listeners update the list in turn. Apply returns both
 * selected lists with RESULT_OK; the close icon calls onBackPressed.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import it.dallania.seta.R;
import it.dallania.seta.base_classes.SectionActivityBase;
import it.dallania.seta.model.LineTable;
import it.dallania.seta.model.LinesTable;

import java.util.ArrayList;

public class FullTimeTableResultFiltersActivity extends SectionActivityBase {
    
    @Override
    protected boolean canGoBack() {
        return true;
    }
    
    @Override
    protected boolean isMenuVisible() {
        return false;
    }
    
    /**
     * Distinct values from the table in first-seen order; the checkbox lists hold the matching
     * boxes in the same order.
     */
    private ArrayList<String> lineNameList = new ArrayList<>();
    private ArrayList<String> lineDestinationList = new ArrayList<>();
    private ArrayList<CheckBox> lineCheckBoxList = new ArrayList<>();
    private ArrayList<CheckBox> destinationCheckBoxList = new ArrayList<>();
    
    /**
     * Replaced by the lists received in the intent, and these same objects are returned on apply.
     */
    private ArrayList<String> selectedLineNameList  = new ArrayList<>();
    private ArrayList<String> selectedDestinationList  = new ArrayList<>();
    
    @Override
    protected void onResume() {
        super.onResume();
        app().getmFirebaseAnalytics().setCurrentScreen(this, getString(R.string.analytics_fulltimetable_title) + " " +
                getString(R.string.analytics_filters_title), null);
    }
    
    @Override
    protected void onResumeVerified() {
        app().getmFirebaseAnalytics().setCurrentScreen(this, getString(R.string.analytics_fulltimetable_title) + " " +
                getString(R.string.analytics_filters_title), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_time_table_result_filters);
        findViews();
        if (getIntent().hasExtra("extra_result_fulltimetable_lines_names")) {
            ArrayList<String> nameList = getIntent().getStringArrayListExtra("extra_result_fulltimetable_lines_names");
            // A null extra keeps the empty default, so nothing starts checked.
            if (nameList != null){
                selectedLineNameList = nameList;
            }
        }
        if (getIntent().hasExtra("extra_result_fulltimetable_lines_destinations")) {
            ArrayList<String> destinationList = getIntent().getStringArrayListExtra("extra_result_fulltimetable_lines_destinations");
            if (destinationList != null) {
                selectedDestinationList = destinationList;
            }
        }
        // The checkboxes, including both "all" boxes, are created only in loadFiltersContent.
        // Without a table or its row list they stay null and the screen shows no filters.
        if (getIntent().hasExtra("extra_filltimetable_lines_table")){
            Object obj = getIntent().getSerializableExtra("extra_filltimetable_lines_table");
            // The instanceof check also rejects a null extra.
            if(obj instanceof LinesTable){
                LinesTable lt = (LinesTable)obj;
                loadFiltersContent(lt);
            }
        }
        // Must run after loadFiltersContent, because the "all" boxes it wires are created there.
        setListeners();
        
        // Compares only counts. Example: distinct names [1,2] and selected [1,2] tick the box. The
        // listener is detached so ticking does not run setAllLines.
        if ((allLinesCheckBox != null) && (selectedLineNameList != null) && (selectedLineNameList.size() == lineNameList.size())) {
            allLinesCheckBox.setOnCheckedChangeListener(null);
            allLinesCheckBox.setChecked(true);
            allLinesCheckBox.setOnCheckedChangeListener(allLinesCheckBoxOnCheckedChangeListener);
        }
        
        // Same count check for destinations, with the listener detached for the same reason.
        if ((allDestinationCheckBox != null) && (selectedDestinationList != null) && (selectedDestinationList.size() == lineDestinationList.size())) {
            allDestinationCheckBox.setOnCheckedChangeListener(null);
            allDestinationCheckBox.setChecked(true);
            allDestinationCheckBox.setOnCheckedChangeListener(allDestinationCheckBoxOnCheckedChangeListener);
        }
    }

    ImageView closeImageView;
    Button applyButton;
    TextView titleTextView;
    LinearLayout scrollViewContainer;
    /**
     * Null until loadFiltersContent builds the groups; both are assigned in that same call.
     */
    CheckBox allLinesCheckBox;
    CheckBox allDestinationCheckBox;

    private void findViews() {
        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        applyButton = (Button) findViewById(R.id.applyButton);
        titleTextView = (TextView) findViewById(R.id.title_text);
        scrollViewContainer = (LinearLayout)findViewById(R.id.scrollViewContainer);
    }

    private void setListeners() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returns the live selection lists exactly as the item listeners left them.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                 bundle.putStringArrayList("extra_result_fulltimetable_lines_names",selectedLineNameList );
                 bundle.putStringArrayList("extra_result_fulltimetable_lines_destinations",selectedDestinationList );
                Intent intent = new Intent().putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        
        // Both "all" boxes are created together, so one null check covers both.
        if (allLinesCheckBox == null) return;
        allLinesCheckBox.setOnCheckedChangeListener(allLinesCheckBoxOnCheckedChangeListener);
        allDestinationCheckBox.setOnCheckedChangeListener(allDestinationCheckBoxOnCheckedChangeListener);
    }
    
    /**
     * The tag is the line name stored in loadFiltersContent. Checking adds the name at most once.
     * Checking the last unchecked item does not tick the "all" box again.
     */
    CompoundButton.OnCheckedChangeListener lineCheckBoxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String tagString = (String) buttonView.getTag();
            if(isChecked){
                if(!selectedLineNameList.contains(tagString)){
                    selectedLineNameList.add(tagString);
                }
            }else{
                // Detached while clearing, otherwise setAllLines(false) would uncheck every line.
                // The box is non-null here because item listeners are attached only after it is
                // created.
                allLinesCheckBox.setOnCheckedChangeListener(null);
                allLinesCheckBox.setChecked(false);
                allLinesCheckBox.setOnCheckedChangeListener(allLinesCheckBoxOnCheckedChangeListener);
                if(selectedLineNameList.contains(tagString)){
                    selectedLineNameList.remove(tagString);
                }
            }
        }
    };
    
    CompoundButton.OnCheckedChangeListener destinationCheckBoxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the line listener for destinations and uses the destination "all" box.
            String tagString = (String) buttonView.getTag();
            if(isChecked){
                if(!selectedDestinationList.contains(tagString)){
                    selectedDestinationList.add(tagString);
                }
            }else{
                allDestinationCheckBox.setOnCheckedChangeListener(null);
                allDestinationCheckBox.setChecked(false);
                allDestinationCheckBox.setOnCheckedChangeListener(allDestinationCheckBoxOnCheckedChangeListener);
                if(selectedDestinationList.contains(tagString)){
                    selectedDestinationList.remove(tagString);
                }
            }
        }
    };
    
    /**
     * Example: unchecking "all" unchecks each line box, each removal runs through the item
     * listener, and the selected name list ends up empty.
     */
    CompoundButton.OnCheckedChangeListener allLinesCheckBoxOnCheckedChangeListener  = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           setAllLines(isChecked);
        }
    };
    
    CompoundButton.OnCheckedChangeListener allDestinationCheckBoxOnCheckedChangeListener  = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setAllDestination(isChecked);
        }
    };
    
    /**
     * setChecked notifies only on a real change, so boxes already in the target state leave the
     * selected list untouched.
     */
    private void setAllLines(boolean checked){
        for (CheckBox checkBox:lineCheckBoxList) {
            checkBox.setChecked(checked);
        }
    }

    /**
     * Same cascade as setAllLines, over the destination boxes.
     */
    private void setAllDestination(boolean checked){
        for (CheckBox checkBox:destinationCheckBoxList) {
                checkBox.setChecked(checked);
        }
    }
    
    /**
     * Skips a null table, null rows and null names or destinations, and collects distinct values
     * with contains. Example: rows (1,A), (2,A) give names [1,2] and destinations [A]. The whole
     * method runs at most once, from onCreate.
     */
    private void loadFiltersContent(LinesTable linesTable){
        if(linesTable==null || linesTable.getLineTableList() == null){
            return;
        }
        
        for (LineTable lineTable:linesTable.getLineTableList()) {
            if(lineTable == null){
                continue;
            }
            if((lineTable.getLineName() != null) && (!lineNameList.contains(lineTable.getLineName()))) {
                lineNameList.add(lineTable.getLineName());
            }
            if((lineTable.getDestinationName() != null) && (!lineDestinationList.contains(lineTable.getDestinationName()))) {
                lineDestinationList.add(lineTable.getDestinationName());
            }
        }
        // load filters
        ConstraintLayout lineFilterConstraintLayout = (ConstraintLayout) View.inflate(this, R.layout.line_filter_group, null);
        TextView groupNameTextView = (TextView)lineFilterConstraintLayout.findViewById(R.id.lineFilterCellTextView);
        allLinesCheckBox = (CheckBox)lineFilterConstraintLayout.findViewById(R.id.lineFilterCellCheckBox);
        LinearLayout lineFilterContainer1linearLayout = (LinearLayout) lineFilterConstraintLayout.findViewById(R.id.lineFilterContainer);
        for (String name:lineNameList) {
            ConstraintLayout lineFilterCellConstraintLayout = (ConstraintLayout) View.inflate(this, R.layout.line_filter_cell, null);
            TextView tv = (TextView)lineFilterCellConstraintLayout.findViewById(R.id.line_desc);
            tv.setText(name);
            CheckBox cb = (CheckBox)lineFilterCellConstraintLayout.findViewById(R.id.line_check);
            cb.setTag(name);
            boolean isChecked = false;
            if (selectedLineNameList.contains(name)){
                isChecked = true;
            }
            // The state is set before the listener is attached, so building the boxes never
            // changes the selected lists.
            cb.setChecked(isChecked);
            cb.setOnCheckedChangeListener(lineCheckBoxOnCheckedChangeListener);
            lineCheckBoxList.add(cb);
            lineFilterContainer1linearLayout.addView(lineFilterCellConstraintLayout);
        }
        groupNameTextView.setText(R.string.filterAllLines);
        scrollViewContainer.addView(lineFilterConstraintLayout);
        
        // add destinations
        ConstraintLayout destinationFilterConstraintLayout = (ConstraintLayout) View.inflate(this, R.layout.line_filter_group, null);
        TextView destinationNameTextView = (TextView)destinationFilterConstraintLayout.findViewById(R.id.lineFilterCellTextView);
        allDestinationCheckBox = (CheckBox)destinationFilterConstraintLayout.findViewById(R.id.lineFilterCellCheckBox);
        destinationFilterConstraintLayout.findViewById(R.id.lineFilterCellBg);
        LinearLayout lineFilterContainer2linearLayout = (LinearLayout) destinationFilterConstraintLayout.findViewById(R.id.lineFilterContainer);
        for (String name:lineDestinationList) {
            ConstraintLayout lineFilterCellConstraintLayout = (ConstraintLayout) View.inflate(this, R.layout.line_filter_cell, null);
            TextView tv = (TextView)lineFilterCellConstraintLayout.findViewById(R.id.line_desc);
            tv.setText(name);
            CheckBox cb = (CheckBox)lineFilterCellConstraintLayout.findViewById(R.id.line_check);
            cb.setTag(name);
            boolean isChecked = selectedDestinationList.contains(name);
            cb.setChecked(isChecked);
            cb.setOnCheckedChangeListener(destinationCheckBoxOnCheckedChangeListener);
            destinationCheckBoxList.add(cb);
            lineFilterContainer2linearLayout.addView(lineFilterCellConstraintLayout);
            
        }
        destinationNameTextView.setText(R.string.filterAllDestinations);
        scrollViewContainer.addView(destinationFilterConstraintLayout);
    }
}
