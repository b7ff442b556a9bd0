/*
 * Lets the user choose which stored events to scan for. The list shows events from LocalStorage,
 * and each tap toggles an event's selection and moves a running count that switches the button
 * label. Submitting sends newly selected, not yet loaded event ids to the scanner screen, and
 * removes scan records for deselected events that were loaded. The updated list is saved to
 * LocalStorage before the scanner starts. Back asks to log out.
 */
package net.welritra.zscanner.activities;

import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.List;

import net.welritra.zscanner.R;
import net.welritra.zscanner.adapters.EventListAdapter;
import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_event_selection)
public class EventSelectionActivity extends BaseActivity {

    protected static final String TAG = "EventSelectionActivity";


    @ViewById(R.id.ivLogout)
    protected ImageView ivLogout;
    @ViewById(R.id.listVEvents)
    protected ListView listVEvents;
    @Bean
    EventListAdapter mAdapter;
    @ViewById(R.id.btnChooseEvents)
    protected Button btnChooseEvents;
    /**
     * Seeded from LocalStorage's selected events and then moved by one per tap. It has to match
     * the adapter's selected flags for the label and the submit check to be right.
     */
    int mSelectedItemCount = 0;


    @AfterViews
    protected void afterViews() {

        listVEvents.setAdapter(mAdapter);

        ivLogout.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_power_off).colorRes(R.color.btnBlue));
        mAdapter.init(mLocalStorage.getEvents());

        mSelectedItemCount = mLocalStorage.getSelectedEvents().size();
        mAdapter.notifyDataSetChanged();


    }

    /**
     * Flips the tapped event's flag and adjusts the count; with a count of 1, deselecting the only
     * selected event gives 0 and the label returns to make-a-choice.
     */
    @ItemClick(R.id.listVEvents)
    void listItemClicked(int position) {


        Event event = mAdapter.getItem(position);
        event.setSelected(!event.isSelected());

        if (event.isSelected()) {
            mSelectedItemCount++;
        } else {
            mSelectedItemCount--;
        }

        if (mSelectedItemCount > 0) {
            btnChooseEvents.setText(R.string.btn_submit);
        } else {
            btnChooseEvents.setText(R.string.btn_make_a_choice);
        }

        Log.d(TAG, event.getId() + " - " + event.getName());


        mAdapter.notifyDataSetChanged();
    }

    /**
     * With a count of zero, only shakes the button. Otherwise, a selected event that is not loaded
     * has its id queued, and a deselected event that is loaded is marked unloaded and its scan
     * records removed. Selected events that are already loaded are left alone.
     */
    @Click(R.id.btnChooseEvents)
    protected void chooseEvent() {
        if (mSelectedItemCount > 0) {
            List<String> newEvents = new ArrayList<>();
            List<Event> events = mAdapter.getItems();

            for (Event event : events) {
                if (event.isSelected()) {
                    if (!event.isLoaded()) {
                        newEvents.add(event.getId());
                    }
                } else {
                    if (event.isLoaded()) {
                        event.setLoaded(false);
                        mScanRecordManager.removeScanRecords(event.getId());
                    }
                }
            }
            // Saved before the scanner starts. The queued ids are then joined with commas, so ids
            // a and b become "a,b", or an empty string when nothing is new.
            mLocalStorage.setEvents(events);

            //load new events if any

            ScannerActivity_.intent(this).extraDirect(false).extraSelectedEvents(TextUtils.join(",", newEvents)).start();


        } else {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            btnChooseEvents.startAnimation(shake);
        }
    }


    /**
     * Back opens the logout confirmation instead of going to the previous screen.
     */
    @Override
    public void onBackPressed() {
        logout(false);

    }

}
