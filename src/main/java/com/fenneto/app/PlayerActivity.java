/*
 * Plays the current entry of the shared play queue full-screen and overlays a short label and an
 * error message on the video. The queue comes from Session, and index selects the entry. onCreate
 * binds the views and clamps index from the intent, and onStart builds an ExoPlayer and calls
 * playCurrent to load that entry's URL. On live entries, D-pad and channel keys move index with
 * wrap-around through zap. Player errors reach handleError through the listener, which may retry
 * once with an .m3u8 URL by way of triedHls. onStop releases the player, and the next onStart
 * builds a new one.
 */
package com.fenneto.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

public final class PlayerActivity extends AppCompatActivity {

    /**
     * Hides the given activity's label at once by delegating to hideOsdNow, so it throws in the
     * same way when the label view was never bound.
     */
    public static void hideOsdFor(PlayerActivity activity) {
        hideOsdNow(activity);
    }

    /**
     * Bound to the main looper, so the delayed hideOsd runs on the UI thread, where the label view
     * may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so showOsd can cancel the pending hide with removeCallbacks before
     * posting again; a new lambda on each call would not match and would not be removed.
     */
    private final Runnable hideOsd = () -> hideOsdNow(this);

    /**
     * Position in the Session queue of the entry being played; every read goes through getOrNull,
     * so an out-of-range value yields no item instead of an exception.
     */
    private int index;
    /**
     * True once the .m3u8 retry has been used for the current entry; playCurrent(true) clears it,
     * so each newly started entry gets at most one retry.
     */
    private boolean triedHls;

    private ExoPlayer player;
    private PlayerView playerView;
    private TextView osdView;
    private TextView errorView;

    /**
     * Runs for every player error. If there is no current item, the retry was already used, the
     * entry is not live, or its URL does not end in .ts, the error text is shown instead.
     */
    private final void handleError() {
        List<Item> queue = getQueue();
        Item currentItem = (Item) CollectionsKt.getOrNull(queue, this.index);
        // A failing live .ts stream is retried once as .m3u8
        if (currentItem != null && !this.triedHls && currentItem.getSection() == Section.LIVE) {
            String url = currentItem.getUrl();
            // The match is case-sensitive (ignoreCase false), so a URL ending in .TS does not get
            // the retry.
            if (url != null && StringsKt.endsWith(url, ".ts", false)) {
                this.triedHls = true;
                // Passes false so triedHls stays set and playCurrent rewrites the URL; passing
                // true would clear the flag and load the same .ts URL again.
                playCurrent(false);
                return;
            }
        }
        // Reached both when the retry does not apply and when the retried URL fails too, because
        // triedHls is then already true.
        TextView textView = this.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("err");
            throw null;
        }
        textView.setText("This stream cannot be played right now.\nCheck your playlist or try another channel.");
        TextView textView2 = this.errorView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("err");
            throw null;
        }
        textView2.setVisibility(View.VISIBLE);
    }

    /**
     * Called with resetHls true to start an entry (from onStart and zap) and with false for the
     * retry from handleError. It returns without touching the player or the views when index has
     * no item or the item has no URL.
     */
    private final void playCurrent(boolean resetHls) {
        List<Item> queue = getQueue();
        Item item = (Item) CollectionsKt.getOrNull(queue, this.index);
        if (item == null) {
            return;
        }
        if (resetHls) {
            this.triedHls = false;
        }
        String url = item.getUrl();
        if (url == null) {
            return;
        }
        // Only the trailing .ts is replaced; for example, a URL ending in live/42.ts becomes
        // live/42.m3u8.
        if (this.triedHls && StringsKt.endsWith(url, ".ts", false)) {
            url = StringsKt.removeSuffix(url, ".ts").concat(".m3u8");
        }
        TextView textView = this.errorView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("err");
            throw null;
        }
        // Clears any earlier error message before the new URL loads, so it does not stay over a
        // stream that may play.
        textView.setVisibility(View.GONE);
        ExoPlayer exoPlayer = this.player;
        // The field is null before onStart assigns it and after onStop; in that case nothing is
        // loaded, but the label below is still shown.
        if (exoPlayer != null) {
            // Replace the player's playlist with the single media item
            MediaItem mediaItem = MediaItem.fromUri(url);
            exoPlayer.setMediaItem(mediaItem);
            // prepare starts loading, and playWhenReady makes playback begin as soon as enough is
            // buffered, without a separate play call.
            exoPlayer.prepare();
            exoPlayer.setPlayWhenReady(true);
        }
        // Live entries show the one-based position, two spaces and the name; for example, index 4
        // with name News gives 5  News. Other entries show the name only.
        showOsd(isLive() ? (this.index + 1) + "  " + item.getName() : item.getName());
    }

    /**
     * D-pad up and down change channel only on a live entry and only while the controller is not
     * fully visible; otherwise they go to the default handling. Center and Enter open a hidden
     * controller. The channel keys always call zap and consume the key, even when zap does nothing
     * for a non-live entry. All other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PlayerView playerView = this.playerView;
        if (playerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            throw null;
        }
        boolean controllerVisible = playerView.isControllerFullyVisible();
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                        // Channel up steps back through the queue (-1), and channel down steps
                        // forward (+1), the same as D-pad up and down.
                        zap(-1);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        zap(1);
                        return true;
                    }
                } else if (!controllerVisible) {
                    PlayerView playerView2 = this.playerView;
                    if (playerView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("view");
                        throw null;
                    }
                    playerView2.showController();
                    return true;
                }
            } else if (isLive() && !controllerVisible) {
                zap(1);
                return true;
            }
        } else if (isLive() && !controllerVisible) {
            zap(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With an empty queue no player is built and nothing plays. Otherwise a new player is made on
     * every start, because onStop releases the previous one.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getQueue().isEmpty()) {
            return;
        }
        // All media requests go through the app's shared OkHttp client and carry a fixed
        // User-Agent header.
        OkHttpClient http = App.Companion.getHttp();
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(http);
        dataSourceFactory.setUserAgent("FenneTo/1.0 (Android)");
        // The buffers are 15 s minimum, 50 s maximum, 2 s to begin and 4 s to resume after a
        // rebuffer; the builder checks that each is non-negative and the minimum covers both
        // playback thresholds and stays below the maximum.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000, 2000, 4000)
                .build();
        ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Wiring the OkHttp-backed data source into the media source factory sends every stream
        // and segment load through that client; the default extractors parse the containers of
        // progressive streams.
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
        builder.setMediaSourceFactory(mediaSourceFactory);
        builder.setLoadControl(loadControl);
        ExoPlayer exoPlayer = builder.build();
        PlayerView playerView = this.playerView;
        if (playerView != null) {
            playerView.setPlayer(exoPlayer);
            // Only onPlaybackStateChanged and onPlayerError act; every other callback is left
            // empty.
            exoPlayer.addListener(new Player.Listener() {
                public void onAudioAttributesChanged(AudioAttributes attributes) {
                }

                public void onAudioSessionIdChanged(int audioSessionId) {
                }

                @Override
                public void onAvailableCommandsChanged(Player.Commands commands) {
                }

                @Override
                public void onCues(androidx.media3.common.text.CueGroup cueGroup) {
                }

                @Override
                @Deprecated
                public void onCues(List cues) {
                }

                public void onDeviceInfoChanged(androidx.media3.common.DeviceInfo deviceInfo) {
                }

                public void onDeviceVolumeChanged(int volume, boolean muted) {
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                }

                @Override
                @Deprecated
                public void onLoadingChanged(boolean isLoading) {
                }

                public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                }

                @Override
                public void onMediaMetadataChanged(androidx.media3.common.MediaMetadata mediaMetadata) {
                }

                @Override
                public void onMetadata(Metadata metadata) {
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Hides the error text once playback is ready, for example after the .m3u8
                    // retry succeeds.
                    if (playbackState == Player.STATE_READY) {
                        View errorView = PlayerActivity.this.errorView;
                        if (errorView != null) {
                            errorView.setVisibility(View.GONE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("err");
                            throw null;
                        }
                    }
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int reason) {
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Intrinsics.checkNotNullParameter(error, "error");
                    // Every player error, whatever its type, goes to handleError.
                    PlayerActivity.this.handleError();
                }

                @Override
                public void onPlayerErrorChanged(PlaybackException error) {
                }

                @Override
                @Deprecated
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                }

                public void onPlaylistMetadataChanged(androidx.media3.common.MediaMetadata mediaMetadata) {
                }

                @Override
                @Deprecated
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                }

                @Override
                public void onRenderedFirstFrame() {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                public void onSeekBackIncrementChanged(long incrementMs) {
                }

                public void onSeekForwardIncrementChanged(long incrementMs) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean enabled) {
                }

                @Override
                public void onSkipSilenceEnabledChanged(boolean enabled) {
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                }

                @Override
                public void onTimelineChanged(androidx.media3.common.Timeline timeline, int reason) {
                }

                @Override
                public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                }

                @Override
                public void onTracksChanged(Tracks tracks) {
                }

                @Override
                public void onVideoSizeChanged(VideoSize videoSize) {
                }

                public void onVolumeChanged(float volume) {
                }
            });
            // Stored before playCurrent runs, because playCurrent loads nothing while the field is
            // null.
            this.player = exoPlayer;
            playCurrent(true);
            return;
        }
        // Reached when playerView was never bound in onCreate.
        Intrinsics.throwUninitializedPropertyAccessException("view");
        throw null;
    }

    /**
     * Releases the player and sets the field to null, so key presses and later calls find no
     * released instance; the next onStart builds a new player and restarts the same index.
     */
    @Override
    public void onStop() {
        super.onStop();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        this.player = null;
    }

    /**
     * Reads Session on every call, so a queue replaced elsewhere is seen at once; index is not
     * adjusted to match it.
     */
    private final List<Item> getQueue() {
        return Session.INSTANCE.getPlayQueue();
    }

    /**
     * Static and takes the activity, so both the hideOsd lambda and hideOsdFor can use it.
     */
    private static final void hideOsdNow(PlayerActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        TextView textView = activity.osdView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("osd");
            throw null;
        }
        textView.setVisibility(View.GONE);
    }

    /**
     * False when index has no item as well as for the movie and series sections.
     */
    private final boolean isLive() {
        List<Item> queue = getQueue();
        Item item = (Item) CollectionsKt.getOrNull(queue, this.index);
        return (item != null ? item.getSection() : null) == Section.LIVE;
    }

    /**
     * Each call restarts the 3500 ms timer by removing any pending hide before posting a new one,
     * so quick zapping keeps the label up until 3.5 s after the last change.
     */
    private final void showOsd(String text) {
        TextView textView = this.osdView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("osd");
            throw null;
        }
        textView.setText(text);
        TextView textView2 = this.osdView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("osd");
            throw null;
        }
        textView2.setVisibility(View.VISIBLE);
        this.handler.removeCallbacks(this.hideOsd);
        this.handler.postDelayed(this.hideOsd, 3500L);
    }

    /**
     * Does nothing for non-live entries or when the queue has fewer than two items. Otherwise it
     * moves index with wrap-around and starts the new entry with the retry flag cleared.
     */
    private final void zap(int direction) {
        if (isLive()) {
            if (getQueue().size() < 2) {
                return;
            }
            // The double modulo keeps the result in range for negative steps. For example, with
            // size 5 and index 0 stepping by -1: -1 % 5 is -1, plus 5 is 4, and 4 % 5 is 4, the
            // last entry. With index 4 stepping by +1: 5 % 5 is 0, plus 5 is 5, and 5 % 5 is 0.
            this.index = (((this.index + direction) % getQueue().size()) + getQueue().size()) % getQueue().size();
            playCurrent(true);
        }
    }

    /**
     * An empty queue finishes the activity before any layout or view binding; onStart checks for
     * the same condition and returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getQueue().isEmpty()) {
            finish();
            return;
        }
        // Keeps the display awake for as long as this window is shown, so long playback is not cut
        // off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        View playerViewById = findViewById(R.id.playerView);
        Intrinsics.checkNotNullExpressionValue(playerViewById, "findViewById(...)");
        this.playerView = (PlayerView) playerViewById;
        View osdById = findViewById(R.id.osd);
        Intrinsics.checkNotNullExpressionValue(osdById, "findViewById(...)");
        this.osdView = (TextView) osdById;
        View errById = findViewById(R.id.err);
        Intrinsics.checkNotNullExpressionValue(errById, "findViewById(...)");
        this.errorView = (TextView) errById;
        // Only an upper bound is applied; for example, with 3 entries an index extra of 7 becomes
        // 2, and a missing extra becomes 0.
        this.index = RangesKt.coerceAtMost(getIntent().getIntExtra("index", 0), getQueue().size() - 1);
    }
}
