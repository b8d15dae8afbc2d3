/*
 * Checks the publish flow that starts from MainActivity's ivAdd sheet: recording, picking from the
 * album and trimming, publishing to the server, and drafts. Each test logs in a new user, opens
 * MainActivity, waits for the categories to be cached in DataSave and grants the permissions. The
 * clips are files of zero bytes that are registered with the media shadows, which then report
 * their duration, size, a frame and a video track. choose() opens the sheet and returns the intent
 * its row starts; start() builds that screen, and the results are checked through the server's
 * daily/list and the draft stored in DataSave.
 */
package com.zennevio.shnorthvideo.activity;

import static com.zennevio.shnorthvideo.JobTestSupport.call;
import static com.zennevio.shnorthvideo.JobTestSupport.clickText;
import static com.zennevio.shnorthvideo.JobTestSupport.logIn;
import static com.zennevio.shnorthvideo.JobTestSupport.newUser;
import static com.zennevio.shnorthvideo.JobTestSupport.startMain;
import static com.zennevio.shnorthvideo.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zennevio.shnorthvideo.R;
import com.zennevio.shnorthvideo.TestServer;
import com.zennevio.shnorthvideo.bean.VideoUploadTemp;
import com.zennevio.shnorthvideo.common.SPKey;
import com.zennevio.shnorthvideo.event.MineRefreshEvent;
import com.zennevio.shnorthvideo.record.RecordActivity;
import com.zennevio.shnorthvideo.record.util.Config;
import com.zennevio.shnorthvideo.select.MediaSelectActivity;
import com.zennevio.shnorthvideo.select.VideoTrimActivity;
import com.zennevio.shnorthvideo.util.DataSave;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** J21 record, J22 pick and trim, J23 publish, J24 drafts: from MainActivity's ivAdd sheet to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
    /**
     * Granted in setUp so each test starts with them; j21 denies them first to check the refusal
     * path.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private int userId;
    /**
     * Counts MineRefreshEvent posts received while this test instance is registered on the bus,
     * which happens only in j23.
     */
    private int refreshes;

    @BeforeClass
    public static void startServer() {
        TestServer.url();
    }

    /** Logged in on MainActivity, which caches the server's categories. */
    @Before
    public void setUp() throws Exception {
        userId = logIn(newUser());
        main = startMain(null);
        // The category cache must be filled before any test opens the label popup or publishes.
        waitFor(() -> !new DataSave(app, "category_temp_data").getDataList(SPKey.TEMP_CATEGORY, Object.class).isEmpty());
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Taps ivAdd, then the row of the sheet; returns the screen it started (or null). */
    private Intent choose(int row) {
        // Each idle runs pending main-looper work: the first lets the sheet appear before its row
        // is tapped, the second lets the row's start be recorded.
        main.findViewById(R.id.ivAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the row started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** A 3 s, 640x480 clip file whose metadata, frame and track the media shadows report. */
    private String clip(String name) throws Exception {
        return clip(new File(app.getCacheDir(), name));
    }

    private static String clip(File file) throws Exception {
        file.getParentFile().mkdirs();
        // 4000 zero bytes: the file only has to exist, because the shadows below supply every
        // media property.
        Files.write(file.toPath(), new byte[4000]);
        String path = file.getPath();
        // The shadows key their data by the path string, so the app must open the file by this
        // exact path: 3000 ms long, 640x480, with one frame at time 1 and one avc track.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[4000]);
        return path;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent upload(String path, int originType) {
        // originType 0 is what the recorder sends and 1 what the trimmer sends; j23 and the draft
        // test show 0 saved as "camera" and 1 as "album".
        return new Intent(app, VideoUploadActivity.class).putExtra("videoPath", path).putExtra("originType", originType);
    }

    /** Opens SelectLabelPop from llLabel and taps the category at position. */
    private static void pickLabel(VideoUploadActivity upload, int position) {
        upload.findViewById(R.id.llLabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rvLabel = upload.findViewById(R.id.rvLabel);
        // layOut is needed first, because without a measured and laid-out list the holder at
        // position would be null.
        layOut(rvLabel).findViewHolderForAdapterPosition(position).itemView.performClick(); // item_label is its tvLabel
    }

    /** Popups and lists here are not in a laid-out window: give the list a 720x1200 box. */
    private static RecyclerView layOut(RecyclerView list) {
        // EXACTLY specs force a 720x1200 box whatever the content, so the list lays out rows it
        // can find by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    private JsonObject newestOf(String query) throws Exception {
        // Takes the first item of page 1; with an empty query that is the newest video from any
        // user.
        return call("daily/list?pageNo=1&pageSize=10" + query, null).getAsJsonObject("data")
                .getAsJsonArray("pageData").get(0).getAsJsonObject();
    }

    @Subscribe
    public void onMineRefresh(MineRefreshEvent event) {
        refreshes++;
    }

    @Test
    public void j21RecordNeedsPermissionsThenOpensPublishForTheClip() {
        // With the permissions denied, the record row starts the permission request and shows the
        // toast instead of opening the recorder.
        shadowOf(app).denyPermissions(PERMISSIONS);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", choose(R.id.rlRecord).getAction());
        assertEquals("必要权限未开启！！！", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent record = choose(R.id.rlRecord);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The recorder gets fixed extras: EncodingSizeLevel 1 and AudioChannelNum 0.
        assertEquals(1, record.getIntExtra("EncodingSizeLevel", -1));
        assertEquals(0, record.getIntExtra("AudioChannelNum", -1));
        RecordActivity recorder = start(RecordActivity.class, record);
        TextView btnRecord = recorder.findViewById(R.id.btnRecord);
        // The first tap starts recording and changes the label to record_stop; the second stops
        // and opens the publish screen.
        btnRecord.performClick();
        assertEquals(app.getString(R.string.record_stop), btnRecord.getText().toString());
        btnRecord.performClick();
        Intent publish = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), publish.getComponent().getClassName());
        // The recording is passed as Config.RECORD_FILE_PATH with originType 0, and the recorder
        // closes itself.
        assertEquals(Config.RECORD_FILE_PATH, publish.getStringExtra("videoPath"));
        assertEquals(0, publish.getIntExtra("originType", -1));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void j22PickFromTheAlbumAndTrim() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "album.mp4");
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The MediaStore row assigns the file's DATA path; the clip is then made at that path so
        // the album lists it.
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        String path;
        try (Cursor saved = app.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            saved.moveToFirst();
            path = clip(new File(saved.getString(0)));
        }
        Intent album = choose(R.id.rlAlbum);
        assertEquals(1, album.getIntExtra(MediaSelectActivity.TYPE, -1));
        MediaSelectActivity select = start(MediaSelectActivity.class, album);
        RecyclerView grid = select.findViewById(R.id.media_recycleView);
        // The adapter can be null until the album has loaded, hence the null check.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        layOut(grid).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent trim = shadowOf(select).getNextStartedActivity();
        assertEquals(path, trim.getStringExtra("videoPath"));

        VideoTrimActivity trimmer = start(VideoTrimActivity.class, trim);
        // The 3000 ms clip gives the full range label 00:00 - 00:03.
        assertEquals("00:00 - 00:03", ((TextView) trimmer.findViewById(R.id.tvRange)).getText().toString());
        trimmer.findViewById(R.id.btnNext).performClick();
        // peek does not take the intent off the queue, so the following get still returns it.
        waitFor(() -> shadowOf(trimmer).peekNextStartedActivity() != null);
        Intent publish = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(Config.EDITED_FILE_PATH, publish.getStringExtra("videoPath"));
        assertEquals(1, publish.getIntExtra("originType", -1));
        // The trimmer must have written a file that is not empty at the edited path.
        assertTrue(new File(Config.EDITED_FILE_PATH).length() > 0);
    }

    @Test
    public void j23PublishUploadsVideoAndCoverThenCreatesTheVideo() throws Exception {
        // An old draft is stored first; a successful publish must clear it, as the check below
        // shows.
        new DataSave(app, VideoUploadActivity.SP_EDITOR_VIDEO_TEMP).setData(SPKey.TEMP_VIDEO_UPLOAD, "old draft");
        VideoUploadActivity upload = start(VideoUploadActivity.class, upload(clip("j23.mp4"), 0));
        TextView tvLabel = upload.findViewById(R.id.tvLabel);
        // "#电信5G" is the default label; position 1 gives "#生活", which the server stores as
        // categoryId 10002.
        assertEquals("#电信5G", tvLabel.getText().toString());
        pickLabel(upload, 1);
        assertEquals("#生活", tvLabel.getText().toString());
        ((EditText) upload.findViewById(R.id.etTitle)).setText("海边日落");
        // The finally block unregisters even if the wait fails, so this instance is not left
        // subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            upload.findViewById(R.id.btnUpload).performClick();
            waitFor(upload::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // Exactly one refresh is posted per publish.
        assertEquals(1, refreshes);
        assertNull(new DataSave(app, VideoUploadActivity.SP_EDITOR_VIDEO_TEMP).getStrData(SPKey.TEMP_VIDEO_UPLOAD));

        JsonObject mine = newestOf("&createUserId=" + userId);
        // The user's newest video must also be the newest of all users.
        assertEquals(mine.get("id"), newestOf("").get("id"));
        assertEquals("海边日落", mine.get("title").getAsString());
        assertEquals(10002, mine.get("categoryId").getAsInt());
        assertEquals("camera", mine.get("origin").getAsString());
        // Duration, width and height come from the shadow metadata: 3000 ms is stored as 3, with
        // 640 and 480.
        assertEquals(3, mine.get("duration").getAsInt());
        assertEquals(640, mine.get("width").getAsInt());
        assertEquals(480, mine.get("height").getAsInt());
        assertTrue(mine.get("playUrl").getAsString().endsWith(".mp4"));
        assertTrue(mine.get("coverImageUrl").getAsString().endsWith(".jpg"));
    }

    @Test
    public void j24SaveReopenAndDeleteTheDraft() throws Exception {
        String path = clip("j24.mp4");
        VideoUploadActivity upload = start(VideoUploadActivity.class, upload(path, 1));
        // Position 2 gives "#美食", saved as categoryId 10003.
        pickLabel(upload, 2);
        ((EditText) upload.findViewById(R.id.etTitle)).setText("草稿一");
        upload.findViewById(R.id.btnTemp).performClick();
        // The save is confirmed in a dialog; the screen then finishes.
        clickText(upload, "确定");
        assertTrue(upload.isFinishing());
        // The draft is read from "video_temp_data" and keeps the path, the category and originType
        // 1.
        VideoUploadTemp draft = new DataSave(app, "video_temp_data").getData(SPKey.TEMP_VIDEO_UPLOAD, VideoUploadTemp.class);
        assertEquals(path, draft.getPath());
        assertEquals(10003, draft.getCategoryId());
        assertEquals(1, draft.getOriginType());

        // The sheet's rlTemp row is available because a draft exists, and it reopens the publish
        // screen with that draft.
        VideoUploadActivity reopened = start(VideoUploadActivity.class, choose(R.id.rlTemp));
        assertEquals("草稿一", ((EditText) reopened.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("#美食", ((TextView) reopened.findViewById(R.id.tvLabel)).getText().toString());
        TextView btnTemp = reopened.findViewById(R.id.btnTemp);
        assertEquals("删除草稿", btnTemp.getText().toString());
        // The same button now deletes the draft; after confirming, the preference is gone and the
        // sheet hides rlTemp.
        btnTemp.performClick();
        clickText(reopened, "确定");
        assertTrue(reopened.isFinishing());
        assertNull(new DataSave(app, "video_temp_data").getStrData(SPKey.TEMP_VIDEO_UPLOAD));
        main.findViewById(R.id.ivAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.rlTemp).getVisibility());
    }

    /** A reopened draft publishes with its own category and origin, not the screen's defaults. */
    @Test
    public void reopenedDraftPublishesWithItsCategoryAndOrigin() throws Exception {
        // The draft's category 10004 and originType 1 are written straight into preferences, so
        // publishing must take them from the draft and not from the screen's defaults.
        new DataSave(app, "video_temp_data").setData(SPKey.TEMP_VIDEO_UPLOAD,
                new VideoUploadTemp(10004, "", "旅行草稿", clip("draft.mp4"), 1));
        VideoUploadActivity reopened = start(VideoUploadActivity.class, choose(R.id.rlTemp));
        assertTrue(com.bumptech.glide.Glide.with(reopened).asDrawable().isMemoryCacheable()); // the cover's no-cache options stay its own
        reopened.findViewById(R.id.btnUpload).performClick();
        waitFor(reopened::isFinishing);
        JsonObject mine = newestOf("&createUserId=" + userId);
        assertEquals("旅行草稿", mine.get("title").getAsString());
        assertEquals(10004, mine.get("categoryId").getAsInt());
        assertEquals("album", mine.get("origin").getAsString());
    }
}
