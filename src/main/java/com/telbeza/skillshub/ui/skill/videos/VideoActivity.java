/*
 * Plays a skill's YouTube videos in a WebView through an IFrame Player page built as a string.
 * onCreate sets up the toolbar, strips youtube prefixes from the "skill_video" list, loads the
 * page with the first id, and binds the list to a RecyclerView. Picking a list item records
 * selectedIndex and calls the page's playSelectedVideo function. The notes menu item opens
 * NotesDialogFragment with the skill title, skill id and the current selectedIndex.
 */
package com.telbeza.skillshub.ui.skill.videos;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.skillshub.R;
import com.telbeza.skillshub.utils.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

public class VideoActivity extends AppCompatActivity {
    private WebView webView;
    private Toolbar toolbar;
    private ArrayList<String> videoList;
    /**
     * Zero-based, and passed to the notes dialog unchanged.
     */
    private int selectedIndex;
    private FirebaseAnalytics analytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.SCREEN_CLASS, com.telbeza.skillshub.ui.skill.videos.VideoActivity.class.getSimpleName());
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        webView = (WebView) findViewById(R.id.youtube_player_container);
        toolbar = (Toolbar) findViewById(R.id.skill_video_toolbar);
        selectedIndex = 0;
        setupToolbar();
        // Must run before loadPlayerPage and setupRecyclerView, since both read videoList and
        // expect bare video ids.
        stripYoutubePrefixes();
        loadPlayerPage();
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first prevents duplicate items when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.video_toolbar_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_video_notes);
        AppUtils.tintMenuItem(this, menuItem, android.R.color.white);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up arrow is enabled in setupToolbar.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_video_notes:
                Bundle args = new Bundle();
                args.putString("skill_title", getIntent().getExtras().getString("skill_title"));
                args.putInt("skill_id", getIntent().getExtras().getInt("skill_id"));
                args.putInt("skill_video_index", selectedIndex);
                // Adding to the back stack lets the back key pop the dialog transaction.
                FragmentTransaction fragmentTransaction = Objects.requireNonNull(getSupportFragmentManager()).beginTransaction();
                fragmentTransaction.addToBackStack(null);
                NotesDialogFragment dialogFragment = new NotesDialogFragment();
                dialogFragment.setArguments(args);
                dialogFragment.show(fragmentTransaction, "videoNotesDialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);

            String title = getIntent().getExtras().getString("skill_title");
            ab.setTitle(title);

            ColorDrawable background = null;
            // option_type values 1 to 4 each pick a tab colour. Any other value, including the
            // default 0, returns before the background is set, so the theme's colour stays.
            switch (getIntent().getIntExtra("option_type", 0)) {
                case 1: {
                    background = new ColorDrawable(getResources().getColor(R.color.section_tab_color));
                    break;
                }
                case 2: {
                    background = new ColorDrawable(getResources().getColor(R.color.clinical_tab_color));
                    break;
                }
                case 3: {
                    background = new ColorDrawable(getResources().getColor(R.color.quiz_tab_color));
                    break;
                }
                case 4: {
                    background = new ColorDrawable(getResources().getColor(R.color.signoff_tab_color));
                    break;
                }
                default:
                    return;
            }
            ab.setBackgroundDrawable(background);
        }
    }

    private void stripYoutubePrefixes() {
        // Edits the intent's list in place. For example, "youtubeapp:xyz" becomes "xyz"; entries
        // without either prefix are left unchanged.
        videoList = getIntent().getStringArrayListExtra("skill_video");
        for (int i = 0; i < videoList.size(); i++) {
            String videoId = videoList.get(i);
            if (videoId.contains("youtube:") || videoId.contains("youtubeapp:")) {
                videoList.set(i, videoList.get(i).replace((videoId.contains("youtube:")) ? "youtube:" : "youtubeapp:", ""));
            }
        }
    }

    private void loadPlayerPage() {
        // The page loads the IFrame API script. When the API is ready it builds a 400x390 player
        // in the player div with the first id and starts playback. It also defines
        // playSelectedVideo for the Java side to call.
        String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "  <body>\n" +
                "    <!-- 1. The <iframe> (and video player) will replace this <div> tag. -->\n" +
                "    <div id=\"player\"></div>\n" +
                "\n" +
                "    <script>\n" +
                "      // 2. This code loads the IFrame Player API code asynchronously.\n" +
                "      var tag = document.createElement('script');\n" +
                "\n" +
                "      tag.src = \"https://www.youtube.com/iframe_api\";\n" +
                "      var firstScriptTag = document.getElementsByTagName('script')[0];\n" +
                "      firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);\n" +
                "\n" +
                "      // 3. This function creates an <iframe> (and YouTube player)\n" +
                "      //    after the API code downloads.\n" +
                "      var player;\n" +
                "      function onYouTubeIframeAPIReady() {\n" +
                "        player = new YT.Player('player', {\n" +
                "          height: '390',\n" +
                "          width: '400',\n" +
                "          videoId:'" + videoList.get(0) + "',\n" +
                "          playerVars: {\n" +
                "            'playsinline': 0\n" +
                "          },\n" +
                "          events: {\n" +
                "            'onReady': onPlayerReady,\n" +
                "          }\n" +
                "        });\n" +
                "      }\n" +
                "\n" +
                "      // 4. The API will call this function when the video player is ready.\n" +
                "      function onPlayerReady(event) {\n" +
                "        event.target.playVideo();\n" +
                "      }\n" +
                "\n" +
                "      function playSelectedVideo(selectedVideoId) {\n" +
                "        player.loadVideoById(selectedVideoId);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </body>\n" +
                "</html>";
        // JavaScript must be on for the page script and for the later evaluateJavascript calls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html", "UTF-8");
    }

    private void setupRecyclerView() {
        VideoListAdapter videoListAdapter = new VideoListAdapter(this, videoList, new VideoListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selectedIndex = position;
                // Calls the page function, which switches the existing player to the chosen id
                // with loadVideoById; the result callback is not needed.
                webView.evaluateJavascript("playSelectedVideo('" + videoList.get(selectedIndex) + "');", null);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Declares that content changes do not change the RecyclerView's own size, which lets it
        // skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(videoListAdapter);
    }
}
