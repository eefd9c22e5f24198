/*
 * Plays either a live channel or a list of episodes full screen, using ExoPlayer or libVLC as
 * picked once from a stored setting. onCreate reads the intent extras and wires the buttons, then
 * setupScreen (run from onCreate for ExoPlayer, from onStart for VLC) builds the chosen player. In
 * live mode it starts a stream and loads categories and channels through the view model; in
 * episode mode it plays the current episode. Category and channel results arrive through LiveData
 * observers in either order and meet in selectCategory. Non-live positions are kept per
 * positionKey in savedPositions, and the chosen category, channel and stream URL are stored in
 * AppSettings.
 */
package app.live.player;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import androidx.lifecycle.ViewModelProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import app.util.AppUtils;
import app.core.AppLog;
import app.core.AppLog.AppSettings;
import app.adapter.recycler.ChannelListAdapter;
import app.iptv.core.alerts.ToastHelper;
import app.iptv.core.ui.player.dialogs.SeekDialog;
import app.iptv.core.ui.player.dialogs.TrackChooserDialog;
import app.iptv.core.ui.base.BaseActivity;

import ps.intro.fireiptv.R;
import ps.intro.fireiptv.customViews.recyclerview.NRecyclerView;
import ps.intro.fireiptv.helper.database.DatabaseHelper;
import ps.intro.fireiptv.model.EpisodesItem;
import ps.intro.fireiptv.model.LoginModel;
import ps.intro.fireiptv.model.TCategoryChannels;
import ps.intro.fireiptv.model.TChannel;
import ps.intro.fireiptv.model.TFavorite;
import ps.intro.fireiptv.model.Track;

public class LivePlayerActivity extends BaseActivity {
    public PlayerView playerView;
    public TrackChooserDialog trackDialog;
    public VLCVideoLayout vlcVideoLayout = null;
    public LibVLC libVlc = null;
    public MediaPlayer vlcPlayer = null;
    /**
     * Set from the intent at first; playCurrentEpisode overwrites the title and URL for each
     * episode, and both play methods read the title and logo for display.
     */
    public String streamUrl, streamTitle, streamLogo;
    public boolean isLive = false;
    /**
     * Key into savedPositions; it stays "def" until playCurrentEpisode sets it to the episode
     * name, so every non-live stream started without an episode list shares that one key.
     */
    public String positionKey = "def";
    /**
     * True only in live mode with a non-empty streamUrl extra; setupScreen then plays that URL
     * instead of the last stored stream URL.
     */
    public boolean hasPendingUrl = false;
    public TFavorite selectedFavorite;
    /**
     * Index into episodes; both players' end-of-media handlers advance it and stop at the last
     * item.
     */
    public int episodeIndex = 0;
    public ArrayList<EpisodesItem> episodes = new ArrayList<>();
    /**
     * Read once when the activity is constructed; every choice between the two players tests this
     * field, so a changed setting only affects a newly created activity.
     */
    public boolean isVlcMode = AppSettings.vlcModeSetting().get();
    public LoginModel  loginModel;
    /**
     * Maps positionKey to a playback position in milliseconds; the ExoPlayer listener, the VLC
     * TimeChanged handler and onDestroy write it, and starting playback reads it.
     */
    public HashMap<String,Long> savedPositions=AppUtils.loadPositions();

    public TextView currentTimeView, durationView, titleView, episodeTitleView;
    public SeekBar seekBar;
    public ImageView playPauseIcon, overlayImage;
    public ProgressBar bufferingBar;
    public FrameLayout overlayFrame, focusView, bufferFrame, surfaceFrame, exoFocusView;
    /**
     * Refilled on every call to showVlcAudioTracks or showVlcSubtitleTracks and passed to the
     * track dialog.
     */
    public List<Track> trackList = new ArrayList<Track>();
    /**
     * Position of selectedChannel in categoryChannels, read by the delayed scroll in
     * selectCategory.
     */
    public int channelIndex = 0;
    public TChannel selectedChannel;
    /**
     * Created in observeViewModel; setupScreen calls that first, so loadCategories and
     * loadChannels find it set.
     */
    public ChannelListViewModel<Object> viewModel;
    public LinearLayout channelPanel, controlsPanel;
    public NRecyclerView categoryList, channelList;
    public TCategoryChannels selectedCategory = null;
    public int categoryIndex = 0;
    public ChannelListAdapter<TCategoryChannels> categoryAdapter;
    public ChannelListAdapter<TChannel> channelAdapter;
    /**
     * Categories from the view model without id 0, in CategoryOrderComparator order;
     * toggleChannelPanel treats an empty list as not loaded yet.
     */
    public List<TCategoryChannels> categories = new ArrayList<>();
    /**
     * Every channel from the view model; selectCategory filters it into categoryChannels.
     */
    public List<TChannel> allChannels = new ArrayList<>();
    /**
     * Channels of the selected category sorted by view order; switchChannel and playChannel search
     * only this list.
     */
    public List<TChannel> categoryChannels = new ArrayList<>();
    public SimpleDraweeView logoView,episodeLogoView;
    public ExoPlayer exoPlayer;
    public DefaultTrackSelector trackSelector;
    /**
     * Both are created only in setupVlcPlayer, and toggleControlsPanel and playVlcMedia post on
     * them, so those paths need VLC mode to have been set up.
     */
    public Handler uiHandler;
    public Runnable hideControlsTask;

    /**
     * Extras: "isLive" (live mode, else episode mode), "streamUrl", "streamTitle", "streamLogo", and
     * in episode mode "episodes" (an ArrayList of EpisodesItem) with "episodeIndex".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        playerView = findViewById(R.id.playerView);
        vlcVideoLayout = findViewById(R.id.vlcVideoLayout);
        currentTimeView = findViewById(R.id.currentTimeView);
        durationView = findViewById(R.id.durationView);
        titleView = findViewById(R.id.titleView);
        episodeTitleView = findViewById(R.id.episodeTitleView);
        seekBar = findViewById(R.id.seekBar);
        playPauseIcon = findViewById(R.id.playPauseIcon);
        overlayImage = findViewById(R.id.overlayImage);
        bufferingBar = findViewById(R.id.bufferingBar);
        overlayFrame = findViewById(R.id.overlayFrame);
        focusView = findViewById(R.id.focusView);
        bufferFrame = findViewById(R.id.bufferFrame);
        surfaceFrame = findViewById(R.id.surfaceFrame);
        exoFocusView = findViewById(R.id.exoFocusView);
        channelPanel = findViewById(R.id.channelPanel);
        controlsPanel = findViewById(R.id.controlsPanel);
        categoryList = findViewById(R.id.categoryList);
        channelList = findViewById(R.id.channelList);
        logoView = findViewById(R.id.logoView);
        episodeLogoView = findViewById(R.id.episodeLogoView);

        // isLive picks the mode: live shows the channel panel and lists, otherwise the episode
        // controls and resume positions are used.
        isLive = getIntent().getBooleanExtra("isLive", false);
        streamUrl = getIntent().getStringExtra("streamUrl");
        streamTitle = getIntent().getStringExtra("streamTitle");
        streamLogo = getIntent().getStringExtra("streamLogo");
        hasPendingUrl = isLive && !TextUtils.isEmpty(streamUrl);
        // The default empty list is replaced only when the extra is present, so without it
        // playCurrentEpisode keeps the intent's own streamUrl.
        if (getIntent().hasExtra("episodes"))
            episodes = (ArrayList<EpisodesItem>) getIntent().getSerializableExtra("episodes");
        episodeIndex = getIntent().getIntExtra("episodeIndex", 0);

        // Both control sets are wired regardless of mode; the ExoPlayer handlers return while
        // exoPlayer is null, while the VLC rewind, forward, audio and subtitle handlers call
        // vlcPlayer directly and need it to exist.
        focusView.setOnClickListener(v -> toggleVlcPlayPause());
        findViewById(R.id.vlcRewindButton).setOnClickListener(v -> rewindOneMinute());
        findViewById(R.id.vlcForwardButton).setOnClickListener(v -> skipForwardOneMinute());
        findViewById(R.id.vlcAudioButton).setOnClickListener(v -> onAudioClick());
        findViewById(R.id.vlcSubtitleButton).setOnClickListener(v -> onSubtitleClick());
        findViewById(R.id.exoRewindButton).setOnClickListener(v -> rewind());
        findViewById(R.id.exoForwardButton).setOnClickListener(v -> fastForward());
        findViewById(R.id.exoAudioButton).setOnClickListener(v -> onExoAudioClick());
        findViewById(R.id.exoSubtitleButton).setOnClickListener(v -> onExoSubtitleClick());
        findViewById(R.id.favoritesButton).setOnClickListener(v -> loadFavorites());
        surfaceFrame.setOnClickListener(v -> toggleControlsOnBack());

        // In VLC mode onStart sets the screen up.
        if (!isVlcMode)
            setupScreen();
    }

    /**
     * Marks the category with the given id as selected, rebuilds categoryChannels from
     * allChannels, restores the stored channel selection or plays the first channel, then refills
     * the channel adapter and scrolls to the selection.
     */
    public void selectCategory(TCategoryChannels selected) {
        for (int i = 0; i < categories.size(); i++) {
            TCategoryChannels model = categories.get(i);
            model.setSelected(false);
            if (model.getId() == selected.getId()) {
                model.setSelected(true);
                selectedCategory = model;
                categoryIndex = i;
                categoryAdapter.notifyDataSetChanged();
            }
        }

        // categoryChannels is the same list the channel adapter is refilled from below, so it is
        // cleared before filtering.
        categoryChannels.clear();

        for (TChannel ch : allChannels) {
            if (ch.getCategoryId() == selected.getId())
                categoryChannels.add(ch);
        }

        Collections.sort(categoryChannels, new Comparator<TChannel>() {
            @Override
            public int compare(TChannel lhs, TChannel rhs) {
                // Ascending by view order; equal orders give 0, and Collections.sort is stable, so
                // such channels keep their allChannels order. Example: orders 3, 1, 2 become 1, 2,
                // 3.
                return lhs.getViewOrder() > rhs.getViewOrder() ? 1 : (lhs.getViewOrder() < rhs.getViewOrder()) ? -1 : 0;
            }
        });

        // With a stored channel id, only the channel with that id in this category is marked; if
        // the stored channel is in another category, selectedChannel keeps its earlier value and
        // channelIndex is not changed.
        if (AppSettings.selectedChannelSetting().get() != -1) {
            for (int i = 0; i < categoryChannels.size(); i++) {
                TChannel model = categoryChannels.get(i);

                model.setSelected(false);
                if (model.getId() == AppSettings.selectedChannelSetting().get()) {
                    model.setSelected(true);
                    selectedChannel = model;
                    channelIndex = i;
                }
            }
        } else {
            // With no stored channel, the first channel is played; playChannel stores its id, so
            // later calls take the branch above.
            if (categoryChannels.size() >= 1) {
                playChannel(categoryChannels.get(0), false);
            }
        }

        if (selectedChannel != null) {
            if (selectedChannel.getCategoryId() != AppSettings.selectedCategorySetting().get()) {
                playChannel(selectedChannel, true);
            }
        }

        // The adapter's own list is cleared and refilled in place rather than being replaced.
        channelAdapter.getData().clear();
        channelAdapter.addData(categoryChannels);
        channelAdapter.notifyDataSetChanged();

        // Scroll the channel list to the selected channel once the list has been laid out
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) channelList.getmRecyclerView().getLayoutManager();
                layoutManager.scrollToPosition(channelIndex);
            }
        }, 1000);

    }

    /**
     * Formats as hours:minutes:seconds with the hours not wrapped at 24. Example: 3,725,000 ms
     * gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, so "01:02:05"; 90,000,000 ms
     * gives "25:00:00".
     */
    public final String formatMillis(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Reached from surfaceFrame clicks. Unlike toggleControlsOnOk, it also shows the ExoPlayer
     * controller in live mode, because the controller check here sits outside the live/episode
     * branch.
     */
    public void toggleControlsOnBack() {
        if (isLive) {
            toggleChannelPanel();
        } else {
            if (isVlcMode) {
                toggleControlsPanel();
            }
        }
        if (!isVlcMode) {
            if(!playerView.isControllerVisible())
                playerView.showController();
        }
    }

    /**
     * Reached from the D-pad centre key in onKeyUp; in live mode it only toggles the channel panel
     * and leaves the ExoPlayer controller alone.
     */
    public void toggleControlsOnOk() {
        if (isLive) {
            toggleChannelPanel();
        } else {
            if (isVlcMode) {
                toggleControlsPanel();
            }
            if (!isVlcMode) {
                if(!playerView.isControllerVisible())
                    playerView.showController();
            }
        }
    }

    /**
     * Applies a choice from the VLC track dialog; the ids are the VLC track description ids
     * collected by showVlcAudioTracks or showVlcSubtitleTracks, and the subtitle flag set there
     * picks the SPU or audio setter.
     */
    public void onTrackSelected(Track track) {
        toggleControlsPanel();
        trackDialog.dialog.dismiss();

        if (track.isSubTitleTrack()) {// Subtitle track
            vlcPlayer.setSpuTrack(track.getId());
        } else {// Audio track
            vlcPlayer.setAudioTrack(track.getId());
        }
    }

    /**
     * Finds selectedChannel in categoryChannels by id and plays its neighbour without wrapping: at
     * index 0 with next false, or at the last index with next true, nothing happens.
     * selectedChannel must not be null, and a channel not in the list leaves playback unchanged.
     */
    public void switchChannel(boolean next) {
        int selectedIndex = -1;

        for (int i = 0; i < categoryChannels.size(); i++) {
            TChannel model = categoryChannels.get(i);

            if (selectedChannel.getId() == model.getId()) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1) {
            if (selectedIndex == 0 && !next) {
                return;
            }
            if (selectedIndex == categoryChannels.size() - 1 && next) {
                return;
            }
            playChannel(categoryChannels.get(next ? selectedIndex + 1 : selectedIndex - 1), true);
        }
    }

    /**
     * The play/pause key calls this and toggleVlcPlayPause together; each returns while its player
     * is null, so only the active player reacts.
     */
    public void togglePlayPause() {
        if (exoPlayer == null) return;
        if (exoPlayer.isPlaying()) exoPlayer.pause();
        else exoPlayer.play();
    }

    public void toggleVlcPlayPause() {
        if (vlcPlayer == null) return;
        if (vlcPlayer.isPlaying()) vlcPlayer.pause();
        else vlcPlayer.play();
    }

    public void rewindOneMinute() {
        // VLC times are in milliseconds, so 60000 moves one minute back.
        vlcPlayer.setTime(vlcPlayer.getTime() - 60000);
    }

    public void skipForwardOneMinute() {
        // Same one-minute step forward, in milliseconds.
        vlcPlayer.setTime(vlcPlayer.getTime() + 60000);
    }

    /**
     * Hides a visible controls panel; otherwise focuses focusView so remote keys land on the
     * play/pause target, shows the panel and restarts the 8-second hide timer.
     */
    public final void toggleControlsPanel() {
        if (controlsPanel.getVisibility() == View.VISIBLE) {
            controlsPanel.setVisibility(View.GONE);
        } else {
            focusView.requestFocus();
            controlsPanel.setVisibility(View.VISIBLE);

            // Removing the pending task first keeps only one hide scheduled, so each opening gets
            // a full 8 seconds.
            uiHandler.removeCallbacks(hideControlsTask);
            uiHandler.postDelayed(hideControlsTask, 8000);
        }
    }

    /**
     * Results arrive through the categories observer registered in observeViewModel, not as a
     * return value.
     */
    public final void loadCategories() {
        viewModel.loadCategories("LIVE_CATEGORY", "packages", false);
    }

    /**
     * Results arrive through the channels observer registered in observeViewModel.
     */
    public final void loadChannels() {
        viewModel.loadChannels("LIVE_CHANNEL", "channels", false);
    }

    /**
     * Does nothing outside live mode. While categories is still empty, a press only requests both
     * lists and the panel stays hidden; later presses toggle it.
     */
    public final void toggleChannelPanel() {
        if (!isLive) return;

        if (categories.isEmpty()) {
            loadCategories();
            loadChannels();
        } else {
            if (channelPanel.getVisibility() == View.VISIBLE) {
                channelPanel.setVisibility(View.GONE);
            } else {
                channelPanel.setVisibility(View.VISIBLE);

                // Both adapters are refreshed when the panel opens so selection marks changed
                // while it was hidden are drawn.
                categoryAdapter.notifyDataSetChanged();
                channelAdapter.notifyDataSetChanged();

            }
        }
    }

    public void onAudioClick() {
        showVlcAudioTracks();
    }

    public void onSubtitleClick() {
        showVlcSubtitleTracks();
    }

    /**
     * Lists the VLC subtitle tracks, marking the one whose id matches the current SPU track, and
     * opens the track dialog; a null list shows a toast before the controls panel is touched, and
     * an empty list shows a ToastHelper message instead of the dialog.
     */
    public final void showVlcSubtitleTracks() {
        trackList.clear();

        if (vlcPlayer.getSpuTracks() == null) {
            Toast.makeText(this, getString(R.string.no_subtitles), Toast.LENGTH_LONG).show();
            return;
        }
        for (MediaPlayer.TrackDescription desc : vlcPlayer.getSpuTracks()) {
            trackList.add(new Track(desc.id, desc.name, vlcPlayer.getSpuTrack() == desc.id, true));
        }

        // Toggled before the dialog opens, in both the empty and the non-empty case.
        toggleControlsPanel();
        Log.e("TRACKS", "" + trackList.size());
        if (trackList.size() < 1) {
            ToastHelper toast = ToastHelper.getInstance();
            toast.setType(3);
            toast.setMessage(getString(R.string.no_subtitles));
            toast.show();
        } else {
            // Kept in the field so onTrackSelected can dismiss this dialog after a choice.
            trackDialog = (TrackChooserDialog) inflater.inflate(R.layout.popup_chooes_track, null);
            AppUtils.showDialog(this, trackDialog, false, true);
            trackDialog.setup(getString(R.string.choose_subtitle), trackList);
        }
    }

    /**
     * Same flow as showVlcSubtitleTracks for audio tracks; entries are built with the subtitle
     * flag false, so onTrackSelected sets the audio track.
     */
    public final void showVlcAudioTracks() {
        trackList.clear();
        if (vlcPlayer.getAudioTracks() == null) {
            Toast.makeText(this, R.string.no_sound, Toast.LENGTH_LONG).show();
            return;
        }
        for (MediaPlayer.TrackDescription desc : vlcPlayer.getAudioTracks()) {
            trackList.add(new Track(desc.id, desc.name, vlcPlayer.getAudioTrack() == desc.id, false));
        }

        toggleControlsPanel();
        Log.e("TRACKS", "" + trackList.size());
        if (trackList.size() < 1) {
            ToastHelper toast = ToastHelper.getInstance();
            toast.setType(3);
            toast.setMessage(getString(R.string.no_sound));
            toast.show();
        } else {
            trackDialog = (TrackChooserDialog) inflater.inflate(R.layout.popup_chooes_track, null);
            AppUtils.showDialog(this, trackDialog, false, true);
            trackDialog.setup(getString(R.string.choose_sound), trackList);
        }
    }

    public void fastForward() {
        if (exoPlayer == null) return;
        exoPlayer.seekForward();
    }

    public void rewind() {
        if (exoPlayer == null) return;
        exoPlayer.seekBack();
    }

    public void onExoAudioClick() {
        if (exoPlayer == null) return;
        showTrackMenu(C.TRACK_TYPE_AUDIO);
    }

    public void onExoSubtitleClick() {
        if (exoPlayer == null) return;
        showTrackMenu(C.TRACK_TYPE_TEXT);
    }


    /**
     * Shows the ExoPlayer track dialog for the given track type; the callback passed to it is
     * empty.
     */
    public void showTrackMenu(int trackType) {
        // The track dialog opens only when the track selector reports tracks.
        if (SeekDialog.hasTracks(trackSelector))
            SeekDialog.newInstance(trackSelector, trackType, (dialog) -> {
            }).show(getSupportFragmentManager(), null);
    }


    /**
     * Order matters: observeViewModel must run before loadCategories and loadChannels so viewModel
     * exists, and loginModel must be set before either player is built because both read its user
     * agent. In VLC mode onStop nulls vlcPlayer, so each return to the foreground runs this whole
     * method again.
     */
    public void setupScreen() {
        observeViewModel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the window extend past the system bars for full-screen video.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Keeps the display on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        controlsPanel.setVisibility(View.GONE);

        loginModel = AppUtils.obtainModel(LoginModel.class);

        if (isVlcMode) {
            vlcVideoLayout.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            setupVlcPlayer();
        } else {
            vlcVideoLayout.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            setupExoPlayer();
        }

        if (isLive) {
            overlayImage.setVisibility(View.VISIBLE);

            // The intent's URL wins; otherwise the last stream stored by playChannel is resumed;
            // with neither, nothing plays until a channel is picked.
            if (hasPendingUrl) {
                if (!isVlcMode)
                    playExoUri(Uri.parse(AppUtils.resolveUrl(streamUrl)), true);
                else
                    playVlcMedia(AppUtils.resolveUrl(streamUrl), true);
            } else {
                if (!TextUtils.isEmpty(AppSettings.streamUrlSetting().get())) {
                    if (!isVlcMode)
                        playExoUri(Uri.parse(AppUtils.resolveUrl(AppSettings.streamUrlSetting().get())), true);
                    else
                        playVlcMedia(AppUtils.resolveUrl(AppSettings.streamUrlSetting().get()), true);
                }
            }

            // The adapters must exist before the loads, because both observers write into them.
            setupCategoryList();
            setupChannelList();
            loadCategories();
            loadChannels();
        } else {
            playCurrentEpisode();
        }

    }

    /**
     * Loads the episode at episodeIndex into positionKey, streamTitle and streamUrl, reloads
     * savedPositions from storage, then plays it with the active player. The activity finishes
     * when streamUrl is null or empty.
     */
    public final void playCurrentEpisode() {
        if (!episodes.isEmpty()) {
            // The episode name is the resume key, so two episodes with the same name share one
            // saved position.
            positionKey = episodes.get(episodeIndex).getEpisodeName();
            streamTitle = episodes.get(episodeIndex).getEpisodeName();
            streamUrl = episodes.get(episodeIndex).getStreamUrl();
            savedPositions.clear();
            savedPositions=AppUtils.loadPositions();

        }
        overlayImage.setVisibility(View.GONE);
        if (TextUtils.isEmpty(streamUrl) && (streamUrl == null || !streamUrl.contains("mp4"))) {
            finish();
            return;
        }
        if (isVlcMode)
            playVlcMedia(streamUrl, false);
        else
            playExoUri(Uri.parse(streamUrl), false);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are handled here only while the channel panel is hidden, and only on key up, so a
        // held key acts once when released.
        if (channelPanel.getVisibility() == View.GONE) {
            if ((event.getAction() == KeyEvent.ACTION_UP) && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                System.out.println("KEYCODE_MEDIA_PLAY_PAUSE");
                togglePlayPause();
                toggleVlcPlayPause();
            }


            if ((event.getAction() == KeyEvent.ACTION_UP) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                System.out.println("KEYCODE_CHANNEL_UP");
                // Up goes to the previous channel in categoryChannels and down to the next one.
                switchChannel(false);
            }

            if ((event.getAction() == KeyEvent.ACTION_UP) && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                System.out.println("KEYCODE_CHANNEL_DOWN");
                switchChannel(true);
            }
        }
        // The event is always passed on, so focus navigation still happens after a channel switch.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Toggles a type 1 favorite entry for the channel, which loadFavorites lists; the view is
     * shown when the entry is added and hidden when it is removed.
     */
    public void toggleChannelFavorite(ImageView view, final TChannel channel) {
        selectedFavorite = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(1, channel.getId());

        if (selectedFavorite != null) {
            view.setVisibility(View.GONE);
            DatabaseHelper.getInstance().favoriteDao().delete(selectedFavorite);
        } else {
            view.setVisibility(View.VISIBLE);
            DatabaseHelper.getInstance().favoriteDao().insert(new TFavorite(channel.getId(), channel.getStreamDisplayName(), channel.getStreamIcon(), channel.getStream(), 1));
        }
    }

    /**
     * Uses type 8 entries. Adding needs no password; removing opens a dialog and deletes the entry
     * only when the typed text matches the stored password, ignoring case, otherwise it just logs.
     */
    public void toggleLockedChannelFavorite(ImageView view, final TChannel channel) {
        TFavorite item = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(8, channel.getId());
        if (item != null) {
            View view1 = getLayoutInflater().inflate(R.layout.edittext_popup, null);
            EditText editText = view1.findViewById(R.id.etComments);
            AppUtils.showCustomDialog(this, "Password", "", "لا", "إلغاء القفل", view1, (dialog, which) -> {
                if (editText.getText().toString().equalsIgnoreCase(AppSettings.passwordSetting().get())) {
                    dialog.dismiss();

                    view.setVisibility(View.GONE);
                    DatabaseHelper.getInstance().favoriteDao().delete(item);
                } else
                    AppLog.log("الباسورد غير صحيح");


            }, (dialog, which) -> {
                dialog.dismiss();
            });

        } else {
            view.setVisibility(View.VISIBLE);
            DatabaseHelper.getInstance().favoriteDao().insert(new TFavorite(channel.getId(), channel.getStreamDisplayName(), channel.getStreamIcon(), channel.getStream(), 8));
        }
    }

    /**
     * Same as toggleLockedChannelFavorite, but for categories with type 7 entries and an empty
     * URL.
     */
    public void toggleLockedCategoryFavorite(ImageView view, final TCategoryChannels category) {
        TFavorite item = DatabaseHelper.getInstance().favoriteDao().getFavoriteByTypeAndItemId(7, category.getId());
        if (item != null) {
            View view1 = getLayoutInflater().inflate(R.layout.edittext_popup, null);
            EditText editText = view1.findViewById(R.id.etComments);
            AppUtils.showCustomDialog(this, "Password", "", "لا", "إلغاء القفل", view1, (dialog, which) -> {
                if (editText.getText().toString().equalsIgnoreCase(AppSettings.passwordSetting().get())) {
                    dialog.dismiss();
                    view.setVisibility(View.GONE);
                    DatabaseHelper.getInstance().favoriteDao().delete(item);
                } else
                    AppLog.log("الباسورد غير صحيح");


            }, (dialog, which) -> {
                dialog.dismiss();
            });

        } else {
            view.setVisibility(View.VISIBLE);
            DatabaseHelper.getInstance().favoriteDao().insert(new TFavorite(category.getId(), category.getCategoryName(), category.getCategoryIcon(), "", 7));
        }
    }

    /**
     * Replaces the channel list with type 1 favorites rebuilt as TChannel objects;
     * categoryChannels is not changed, so switchChannel keeps following the category list.
     */
    public void loadFavorites() {
        channelAdapter.getData().clear();
        List<TChannel> channels = new ArrayList<>();

        List<TFavorite> result = DatabaseHelper.getInstance().favoriteDao().getAllFavoriteByType(1);
        for (TFavorite f : result) {
            channels.add(new TChannel(0, f.getsImage(), f.getiItemId(), f.getsTitle(), f.getsUrl()));
        }

        channelAdapter.getData().addAll(channels);
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Choosing the channel already selected only closes the panel. Otherwise the channel is marked
     * and its category, id and URL are stored only if it is in categoryChannels, yet playback
     * starts either way.
     */
    public void playChannel(TChannel channel, boolean isAutoPlay) {
        if (selectedChannel != null) {
            if (selectedChannel.getId() == channel.getId()) {
                channelPanel.setVisibility(View.GONE);
                return;
            }
        }
        for (TChannel c : categoryChannels) {
            c.setSelected(false);
            if (c.getId() == channel.getId()) {

                c.setSelected(true);
                selectedChannel = channel;

                AppSettings.selectedCategorySetting().set(channel.getCategoryId());
                AppSettings.selectedChannelSetting().set(channel.getId());
                AppSettings.streamUrlSetting().set(channel.getStream());

                channelAdapter.notifyDataSetChanged();
            }
        }

        // Live playback: the URL goes through AppUtils.resolveUrl first, unlike episode URLs in
        // playCurrentEpisode.
        if (isVlcMode)
            playVlcMedia(AppUtils.resolveUrl(channel.getStream()), true);
        else
            playExoUri(Uri.parse(AppUtils.resolveUrl(channel.getStream())), true);
    }

    public final void setupCategoryList() {
        categoryAdapter = new ChannelListAdapter<>(R.layout.row_live_channel_category);


        categoryAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        categoryList.setAdapter(categoryAdapter);
        categoryList.prepare();
        categoryList.finishSetup();
    }

    public final void setupChannelList() {
        channelAdapter = new ChannelListAdapter<>(R.layout.row_live_channel_item);

        channelAdapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn);
        channelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        channelList.setAdapter(channelAdapter);
        channelList.prepare();
        channelList.finishSetup();
    }


    /**
     * Builds a new ExoPlayer with its own track selector and listeners. playExoUri calls this for
     * every stream, so trackSelector always belongs to the current player.
     */
    public final void setupExoPlayer() {

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        // Extension renderers are preferred over the platform decoders when both can play a
        // format.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        trackSelector = new DefaultTrackSelector(this);

        // Whether the player view shows its own buffering spinner follows the same setting as
        // bufferingBar.
        playerView.setShowBuffering(AppSettings.showBufferingSetting().get() ? PlayerView.SHOW_BUFFERING_WHEN_PLAYING : PlayerView.SHOW_BUFFERING_NEVER);

        exoPlayer = new ExoPlayer.Builder(this)
                .setRenderersFactory(renderersFactory)
                .setTrackSelector(trackSelector)
                .build();

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {

                switch (state) {
                    case Player.STATE_IDLE:
                        System.out.println("STATE_IDLE");
                        break;
                    case Player.STATE_BUFFERING:
                        System.out.println("STATE_BUFFERING");
                        bufferingBar.setVisibility(AppSettings.showBufferingSetting().get() ? View.VISIBLE : View.GONE);

                        break;
                    case Player.STATE_READY:
                        System.out.println("STATE_READY");
                        bufferingBar.setVisibility(View.GONE);

                        break;
                    case Player.STATE_ENDED:
                        System.out.println("STATE_ENDED");
                        // Advances only when an episode list exists and the current one is not the
                        // last. Example: with 3 episodes, index 2 equals size - 1, so playback
                        // stops there.
                        if (episodes.size() != 0 && episodes.size() - 1 != episodeIndex) {
                            ++episodeIndex;
                            playCurrentEpisode();
                        }
                        break;

                }
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                // Save the playback position of non-live streams on playback changes
                if(events.containsAny(Player.EVENT_IS_LOADING_CHANGED, Player.EVENT_PLAYBACK_STATE_CHANGED,
                        Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED)){

                    // Saved only while playing, and written to storage on each matching event, so
                    // the latest position survives an abrupt exit.
                    if(!isLive&&player.isPlaying()){
                        savedPositions.put(positionKey,player.getCurrentPosition());
                        AppUtils.savePositions(savedPositions);
                    }

                }
            }
        });
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                System.out.println("onVisibilityChange" + visibility);
                // Moving focus into the controller lets the D-pad reach its buttons as soon as it
                // appears.
                if (visibility == View.VISIBLE)
                    exoFocusView.requestFocus();
            }
        });

    }

    /**
     * Creates the hide timer, the libVLC instance with fixed options, and the player drawn into
     * vlcVideoLayout, then attaches the event and seek bar listeners.
     */
    public final void setupVlcPlayer() {

        uiHandler = new Handler(getMainLooper());
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                controlsPanel.setVisibility(View.GONE);
            }
        };

        ArrayList<String> options = new ArrayList<>();

        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");
        // RTSP streams are read over TCP rather than UDP.
        options.add("--rtsp-tcp");
        options.add("-vvv"); // verbosity

        if (!isLive&& savedPositions != null && savedPositions.containsKey(positionKey)) {
            // The stored millisecond position becomes whole seconds by long division. Example:
            // 125,400 ms gives --start-time=125. It uses positionKey as it is at this moment.
            options.add("--start-time=" + savedPositions.get(positionKey) / 1000);
        }

        libVlc = new LibVLC(this, options);
        // loginModel must already be set, which setupScreen does before calling this method.
        libVlc.setUserAgent(loginModel.getUserAgent(),loginModel.getUserAgent());

        vlcPlayer = new MediaPlayer(libVlc);
        vlcPlayer.attachViews(vlcVideoLayout, null, true, false);

        vlcPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.EndReached:
                        System.out.println("EndReached");
                        if (episodes.size() != 0 && episodes.size() - 1 != episodeIndex) {
                            ++episodeIndex;
                            playCurrentEpisode();
                        }
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        playPauseIcon.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                        System.out.println("EncounteredError");
                        break;
                    case MediaPlayer.Event.Playing:
                        bufferingBar.setVisibility(View.GONE);
                        playPauseIcon.setImageResource(R.drawable.ic_baseline_pause_24);
                        // The seek bar range is the media length in milliseconds, matching the
                        // times set in TimeChanged and read by the seek listener.
                        seekBar.setMax((int) vlcPlayer.getLength());
                        System.out.println("Playing");
                        break;
                    case MediaPlayer.Event.Paused:
                        playPauseIcon.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                        System.out.println("Paused");
                        break;
                    case MediaPlayer.Event.Opening:
                        System.out.println("Opening");
                        bufferingBar.setVisibility(AppSettings.showBufferingSetting().get() ? View.VISIBLE : View.GONE);
                        break;
                    case MediaPlayer.Event.Buffering:
                        System.out.println("Buffering");
                        // Playback is paused while buffering and resumed once the buffer reports
                        // 100 percent.
                        if (vlcPlayer.isPlaying()) {
                            vlcPlayer.pause();
                        }

                        if (event.getBuffering() >= 100) {
                            bufferingBar.setVisibility(View.GONE);
                            vlcPlayer.play();
                        } else {
                            bufferingBar.setVisibility(AppSettings.showBufferingSetting().get() ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case MediaPlayer.Event.Stopped:
                        playPauseIcon.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                        System.out.println("Stopped");
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        bufferingBar.setVisibility(View.GONE);

                        if (vlcPlayer == null) return;
                        seekBar.setProgress((int) vlcPlayer.getTime());
                        System.out.println("TimeChanged" + formatMillis(vlcPlayer.getTime()));
                        durationView.setText(formatMillis(vlcPlayer.getLength()));
                        currentTimeView.setText(formatMillis(vlcPlayer.getTime()));

                        // A zero time is not stored, so a saved position is not replaced by the
                        // starting time of a new stream.
                        if(!isLive&&vlcPlayer.getTime()!=0){
                            savedPositions.put(positionKey,vlcPlayer.getTime());
                            AppUtils.savePositions(savedPositions);

                        }

                        break;
                }

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls from TimeChanged also trigger this
                // listener and must not cause a seek.
                if (fromUser) {
                    vlcPlayer.setTime(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Registers the two LiveData observers; each result replaces its list, and whichever of
     * categories or channels arrives second triggers selectCategory.
     */
    public final void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(ChannelListViewModel.class);
        // The lambda parameter named categoryChannels hides the field of that name; here it is the
        // full category result.
        viewModel.getCategories().observe(this, categoryChannels -> {
            categories.clear();

            for (TCategoryChannels category : categoryChannels) {
                if (category.getId() != 0)
                    categories.add(category);
            }

            if (categories.size() != 0) {
                Collections.sort(categories, new CategoryOrderComparator(this));

                // The stored category is restored when set; otherwise the first category in sorted
                // order is selected.
                if (AppSettings.selectedCategorySetting().get() != -1) {
                    for (int i = 0; i < categories.size(); i++) {
                        TCategoryChannels model = categories.get(i);

                        model.setSelected(false);
                        if (model.getId() == AppSettings.selectedCategorySetting().get()) {
                            model.setSelected(true);
                            selectedCategory = model;
                            categoryIndex = i;
                        }
                    }
                } else {
                    categoryIndex = 0;
                    categories.get(0).setSelected(true);
                    selectedCategory = categories.get(0);
                }

                categoryAdapter.getData().clear();
                categoryAdapter.addData(categories);
                categoryAdapter.notifyDataSetChanged();
                new Handler(Looper.getMainLooper()).postDelayed(new ScrollToPositionRunnable(this), 1000);

                // The channels may have come first: they are filtered now that a category is known.
                if (selectedCategory != null && !allChannels.isEmpty())
                    selectCategory(selectedCategory);
            }
        });

        // The lambda parameter hides the field, hence this.allChannels for the field.
        viewModel.getChannels().observe(this, allChannels -> {
            this.allChannels.clear();
            this.allChannels.addAll(allChannels);

            if (selectedCategory != null) {
                selectCategory(selectedCategory);
            }

        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes the channel panel and only leaves the activity when the panel is
        // already hidden.
        if (channelPanel.getVisibility() == View.VISIBLE)
            channelPanel.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // The non-live position is saved before the player is released, because its position
            // cannot be read afterwards.
            if(!isLive){
                savedPositions.put(positionKey,exoPlayer.getCurrentPosition());
                AppUtils.savePositions(savedPositions);
            }
            exoPlayer.prepare();
            exoPlayer.release();
            exoPlayer.stop();
            exoPlayer = null;
        }

        if (vlcPlayer != null) {
            // Same save for the VLC player, keyed by the current positionKey.
            if(!isLive){
                savedPositions.put(positionKey,vlcPlayer.getTime());
                AppUtils.savePositions(savedPositions);
            }
            vlcPlayer.stop();
            vlcPlayer.detachViews();
            vlcPlayer.release();
            vlcPlayer.getVLCVout().detachViews();
            vlcPlayer.setEventListener(null);
            vlcPlayer = null;

        }

        // libVlc is released after the player built on it.
        if (libVlc != null) {
            libVlc.release();
            libVlc = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The D-pad centre key toggles controls or the channel panel; the event still goes to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            toggleControlsOnOk();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only ExoPlayer is paused here; the VLC player is torn down in onStop instead.
        if (exoPlayer != null) {
            if (exoPlayer.isPlaying()) {
                exoPlayer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exoPlayer != null) {
            // On resume a paused ExoPlayer is prepared and played again, so playback resumes
            // without a key press.
            if (!exoPlayer.isPlaying()) {
                exoPlayer.prepare();
                exoPlayer.play();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // vlcPlayer is null on the first start and after each onStop, so this builds the VLC
        // screen at those times only.
        if (isVlcMode && vlcPlayer == null) {
            setupScreen();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The VLC player and libVlc are stopped and released here; onStart creates both again.
        if (vlcPlayer != null) {
            vlcPlayer.stop();
            vlcPlayer.detachViews();
            vlcPlayer.release();
            // With vlcPlayer null, the handlers that check it do nothing until onStart builds a
            // new player.
            vlcPlayer = null;
            libVlc.release();
            libVlc = null;
        }
    }

    /**
     * The parameter isLive hides the field of that name. Non-live media shows the episode title,
     * logo and controls for 8 seconds; live media hides the controls. Any current playback is
     * stopped before the new media is set.
     */
    public final void playVlcMedia(String url, boolean isLive) {

        if (!isLive) {
            episodeTitleView.setText(streamTitle);
            episodeLogoView.setImageURI(streamLogo);
            controlsPanel.setVisibility(View.VISIBLE);
            focusView.requestFocus();
            uiHandler.postDelayed(hideControlsTask, 8000);
        } else {

            controlsPanel.setVisibility(View.GONE);

        }
        overlayImage.setVisibility(View.INVISIBLE);
        Media media = new Media(libVlc, Uri.parse(url));
        // About 150 ms of network caching, with clock jitter and synchronisation set to 0,
        // favouring low latency.
        media.addOption(":network-caching=150");
        media.addOption(":clock-jitter=0");
        media.addOption(":clock-synchro=0");

        if (vlcPlayer.isPlaying()) {
            vlcPlayer.stop();
        }

        vlcPlayer.setMedia(media);
        media.setHWDecoderEnabled(true, false);
        media.setEventListener(null);
        // The local Media is released once handed to the player.
        media.release();

        vlcPlayer.play();
    }

    /**
     * Releases any current ExoPlayer and builds a fresh one for this URI, streamed as a
     * progressive source over HTTP with the login user agent. The parameter only decides whether
     * the controller is used.
     */
    public final void playExoUri(Uri uri, boolean isLive) {
        overlayImage.setVisibility(View.INVISIBLE);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer.stop();
            exoPlayer = null;
        }
        setupExoPlayer();
        titleView.setText(streamTitle);
        logoView.setImageURI(streamLogo);
        playerView.setPlayer(exoPlayer);
        playerView.setUseController(!isLive);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent(loginModel.getUserAgent());

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        exoPlayer.addMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);

        // Resuming tests the activity field this.isLive, not the parameter, and seeks to the
        // millisecond position stored under positionKey.
        if (!this.isLive&& savedPositions != null && savedPositions.containsKey(positionKey)) {
            exoPlayer.seekTo(savedPositions.get(positionKey));
        }
    }
}
