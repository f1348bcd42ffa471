/*
 * Fetches help topics from the server and shows them as a list whose rows open and close on tap.
 * onCreate binds the views and starts the request. The Retrofit callback either writes a message
 * into the empty-state text, or hides that text and installs an adapter. Which rows are open lives
 * in openTopics, keyed by list position. getView reads it, and the click listener flips it and
 * then forces a redraw. The Up button finishes the activity.
 */
package sg.mimedex.otter.HelpActivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import sg.mimedex.otter.ClassDefinition.HelpData;
import sg.mimedex.otter.ClassDefinition.HelpTopic;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.ListViewScroller;
import sg.mimedex.otter.Utilities.OtterApiClient;

public class MainHelpCentreActivity extends Activity {

    private ListView topicListView;
    private TextView emptyText;
    /**
     * Open state per row position. Absent keys read as false, so every topic starts closed. It is
     * not saved in the Bundle, so a recreated activity starts with all topics closed and loads
     * them again.
     */
    private SparseBooleanArray openTopics = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_help_centre);
        // getActionBar() returns null when the theme has no action bar, so the title and Up arrow
        // are set only when there is one.
        if (getActionBar() != null) {
            getActionBar().setTitle("Help Centre");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        topicListView = (ListView) findViewById(R.id.help_centre_list);
        emptyText = (TextView) findViewById(R.id.help_centre_empty);

        loadHelpTopics();
    }

    private void loadHelpTopics() {
        OtterApiClient.getApiService().getHelpTopics(new Callback<HelpData>() {
            @Override
            public void success(HelpData helpData, Response response) {
                // A null body, a null list and an empty list all count as no topics; in each case
                // the empty text stays visible and shows this message instead.
                if (helpData == null || helpData.getHelpTopicList() == null || helpData.getHelpTopicList().isEmpty()) {
                    emptyText.setText("No help topics available.");
                } else {
                    emptyText.setVisibility(View.GONE);
                    showHelpTopics(helpData.getHelpTopicList());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                emptyText.setText("Failed to load help topics.");
                Toast.makeText(MainHelpCentreActivity.this, "Something went wrong: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showHelpTopics(List<HelpTopic> topics) {
        topicListView.setAdapter(new ArrayAdapter<HelpTopic>(this, R.layout.help_topic_row, topics) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled. A null convertView is inflated without being attached;
                // otherwise an old row is reused, which is why every field below is set again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.help_topic_row, parent, false);
                }
                HelpTopic topic = getItem(position);
                ((TextView) convertView.findViewById(R.id.help_topic_title)).setText(topic.getTitle());
                TextView contentView = (TextView) convertView.findViewById(R.id.help_topic_content);
                contentView.setText(topic.getText());
                // Visibility is set both ways because a reused row may come from an open topic.
                // For example, a row that showed open position 3 and is reused for closed position
                // 7 must be hidden again.
                contentView.setVisibility(openTopics.get(position) ? View.VISIBLE : View.GONE);
                return convertView;
            }
        });

        // A tapped topic shows or hides its text
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flip the flag, then call notifyDataSetChanged so getView re-applies visibility
                // to the rows on screen. Scrolling happens only when the topic has just been
                // opened: a first tap on position 2 stores true and scrolls, and a second tap
                // stores false and does not.
                openTopics.put(position, !openTopics.get(position));
                ((ArrayAdapter) topicListView.getAdapter()).notifyDataSetChanged();
                if (openTopics.get(position)) {
                    ListViewScroller.scrollToPosition(topicListView, position);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate. It closes the activity instead of
        // navigating to a parent, and every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
