package com.fenneto.app;

import G1.h;

import T.F_2;
import T.L_2;
import T.O_2;
import T.P_2;
import T.Q_2;
import T.S_2;
import T.T_2;
import T.U_2;
import T.V_2;
import T.e_2;
import T.f0_2;
import T.h0_2;
import T.k0;
import T.s_2;

import W.z_2;

import W1.i_2;
import W1.q_2;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import b0.G_2;
import b0.b0_2;
import b0.e0_2;
import b0.j0_2;
import b0.p_2;

import b1.u_2;

import c0.f_2;

import security.tls.w_2;

import g.k_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import l0.Z_2;
import l0.o_2;

import s0.l_2;

import z1.I_2;
import z1.a0_2;

/**
 * Full-screen player for the shared play queue in Session; the queue position is held in index and
 * stays within the queue for the activity's life.
 */
public final class PlayerActivity extends k_2 {

    public static void hideOsdFor(PlayerActivity activity) {
        hideOsdNow(activity);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideOsd = () -> hideOsdNow(this);

    private int index;
    private boolean triedHls;

    private ExoPlayer player;
    private PlayerView playerView;
    private TextView osdView;
    private TextView errorView;

    /**
     * Called from the player's error callback. A live item whose URL ends in ".ts" gets one retry
     * as ".m3u8"; any further failure, or any other item, shows the error text instead.
     */
    private final void handleError() {
        List<Item> queue = getQueue();
        Item currentItem = (Item) h.g0(this.index, queue);
        // A failing live .ts stream is retried once as .m3u8
        if (currentItem != null && !this.triedHls && currentItem.getSection() == Section.LIVE) {
            String url = currentItem.getUrl();
            if (url != null && q_2.Q(url, ".ts", false)) {
                // Set before replaying so that playCurrent(false) keeps the flag, rewrites the
                // URL, and a second failure falls through to the error message rather than
                // looping.
                this.triedHls = true;
                playCurrent(false);
                return;
            }
        }
        TextView textView = this.errorView;
        if (textView == null) {
            R1.h.h("err");
            throw null;
        }
        textView.setText("This stream cannot be played right now.\nCheck your playlist or try another channel.");
        TextView textView2 = this.errorView;
        if (textView2 == null) {
            R1.h.h("err");
            throw null;
        }
        textView2.setVisibility(0);
    }

    /**
     * Starts playback of the queue entry at index. Pass true when moving to a new entry so the HLS
     * retry flag is cleared; handleError passes false to keep it. A missing entry or null URL
     * leaves the player untouched.
     */
    private final void playCurrent(boolean resetHls) {
        List<Item> queue = getQueue();
        Item it = (Item) h.g0(this.index, queue);
        if (it == null) {
            return;
        }
        if (resetHls) {
            this.triedHls = false;
        }
        String url = it.getUrl();
        if (url == null) {
            return;
        }
        if (this.triedHls && q_2.Q(url, ".ts", false)) {
            url = i_2.j0(url, ".ts").concat(".m3u8");
        }
        TextView textView = this.errorView;
        if (textView == null) {
            R1.h.h("err");
            throw null;
        }
        textView.setVisibility(8);
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            // Replace the player's playlist with the single media item
            F_2 mediaItem = F_2.a(url);
            G_2 exoPlayerImpl = (G_2) exoPlayer;
            a0_2 immutableList = I_2.n(mediaItem);
            exoPlayerImpl.T();
            ArrayList mediaSources = new ArrayList();
            int itemIndex = 0;
            while (itemIndex < immutableList.l) {
                F_2 listItem = (F_2) immutableList.get(itemIndex);
                mediaSources.add(exoPlayerImpl.q.e(listItem));
                itemIndex++;
            }
            exoPlayerImpl.T();
            exoPlayerImpl.w(exoPlayerImpl.i0);
            exoPlayerImpl.s();
            exoPlayerImpl.H++;
            ArrayList playlist = exoPlayerImpl.o;
            // Removing every old playlist entry also drops their slots from the shuffle order:
            // indices below size are dropped and higher ones move down by size, so 5 with size 3
            // becomes 2; negative values are kept as they are.
            if (!playlist.isEmpty()) {
                int size = playlist.size();
                for (int i = size - 1; i >= 0; i--) {
                    playlist.remove(i);
                }
                Z_2 shuffleOrder = exoPlayerImpl.L_3;
                int[] shuffled = shuffleOrder.b;
                int[] remaining = new int[shuffled.length - size];
                int objectCount = 0;
                for (int position = 0; position < shuffled.length; position++) {
                    int value = shuffled[position];
                    if (value < 0 || value >= size) {
                        int target = position - objectCount;
                        if (value >= 0) {
                            value -= size;
                        }
                        remaining[target] = value;
                    } else {
                        objectCount++;
                    }
                }
                // The new shuffle order is seeded from the old order's generator, so its random
                // sequence continues from the previous one.
                Random instance = new Random(shuffleOrder.a.nextLong());
                exoPlayerImpl.L_3 = new Z_2(remaining, instance);
            }
            ArrayList mediaSourceHolderSnapshots = new ArrayList();
            for (int holderIndex = 0; holderIndex < mediaSources.size(); holderIndex++) {
                l0.a_2 mediaSource = (l0.a_2) mediaSources.get(holderIndex);
                b0_2 holder = new b0_2(mediaSource, exoPlayerImpl.p);
                mediaSourceHolderSnapshots.add(holder);
                b0.F_2 snapshot = new b0.F_2(holder.b, holder.a);
                playlist.add(holderIndex, snapshot);
            }
            exoPlayerImpl.L_3 = exoPlayerImpl.L_3.a(mediaSourceHolderSnapshots.size());
            j0_2 timeline = new j0_2(playlist, exoPlayerImpl.L_3);
            boolean isEmpty = timeline.q();
            int windowCount = timeline.d;
            if (!isEmpty && -1 >= windowCount) {
                throw new s_2();
            }
            int firstWindowIndex = timeline.a(exoPlayerImpl.G);
            long timeUnset = -9223372036854775807L;
            e0_2 playbackInfo = exoPlayerImpl.C(exoPlayerImpl.i0, timeline, exoPlayerImpl.D(timeline, firstWindowIndex, -9223372036854775807L));
            int targetState = playbackInfo.e;
            // Unless the player is idle (state 1), it goes to buffering (2) when the new timeline
            // has the target window, otherwise to ended (4).
            if (firstWindowIndex != -1 && targetState != 1) {
                if (!timeline.q() && firstWindowIndex < windowCount) {
                    targetState = 2;
                } else {
                    targetState = 4;
                }
            }
            e0_2 newPlaybackInfo = playbackInfo.g(targetState);
            long startPositionUs = z_2.N(timeUnset);
            Z_2 currentShuffleOrder = exoPlayerImpl.L_3;
            b0.I_2 message = new b0.I_2(mediaSourceHolderSnapshots, currentShuffleOrder, firstWindowIndex, startPositionUs);
            // The new playlist is passed to the playback thread as message 17; the listener update
            // below takes place on this thread right after.
            exoPlayerImpl.k.p.a(17, message).b();
            boolean positionDiscontinuity = (exoPlayerImpl.i0.b.a.equals(newPlaybackInfo.b.a) || exoPlayerImpl.i0.a.q()) ? false : true;
            exoPlayerImpl.Q(newPlaybackInfo, 0, positionDiscontinuity, 4, exoPlayerImpl.t(newPlaybackInfo), -1, false);
            G_2 exoPlayerImpl2 = (G_2) exoPlayer;
            // Prepares the player and sets play-when-ready, so each item starts at once with no
            // further call.
            exoPlayerImpl2.F();
            exoPlayerImpl2.K(true);
        }
        // Live channels show their 1-based queue position before the name, e.g. index 4 gives "5
        // News"; other sections show only the name.
        showOsd(isLive() ? (this.index + 1) + "  " + it.getName() : it.getName());
    }

    /**
     * When the on-screen controls are hidden, D-pad up and down change channel on live items, and
     * center or Enter brings up the controls. Channel keys 166 and 167 always change channel,
     * though zap does nothing outside live items. Every other key goes to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PlayerView playerView = this.playerView;
        if (playerView == null) {
            R1.h.h("view");
            throw null;
        }
        u_2 controller = playerView.t;
        boolean controllerVisible = controller != null && controller.h();
        if (keyCode != 19) {
            if (keyCode != 20) {
                if (keyCode != 23 && keyCode != 66) {
                    if (keyCode == 166) {
                        zap(-1);
                        return true;
                    }
                    if (keyCode == 167) {
                        zap(1);
                        return true;
                    }
                } else if (!controllerVisible) {
                    PlayerView playerView2 = this.playerView;
                    if (playerView2 == null) {
                        R1.h.h("view");
                        throw null;
                    }
                    playerView2.j(playerView2.i());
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

    @Override
    public void onStart() {
        // A fresh player is built on every start and released in onStop, so returning to the
        // activity restarts the current item.
        super.onStart();
        if (getQueue().isEmpty()) {
            return;
        }
        w_2 http = App.Companion.getHttp();
        H.h dataSourceFactory = new H.h();
        dataSourceFactory.j = http;
        dataSourceFactory.i = new A.c_2(7);
        dataSourceFactory.k = "FenneTo/1.0 (Android)";
        // Checks the buffer settings in the same order the library does: each value is
        // non-negative, the minimum buffer is at least both playback thresholds, and the maximum
        // is at least the minimum. The values are 15 s minimum, 50 s maximum, 2 s to begin and 4 s
        // to resume after a rebuffer.
        b0.k_2.a(2000, 0, "bufferForPlaybackMs", "0");
        b0.k_2.a(4000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        b0.k_2.a(15000, 2000, "minBufferMs", "bufferForPlaybackMs");
        b0.k_2.a(15000, 4000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        b0.k_2.a(50000, 15000, "maxBufferMs", "minBufferMs");
        p0.d_2 allocator = new p0.d_2();
        b0.k_2 loadControl = new b0.k_2(allocator, 15000, 2000, 4000);
        b0.s_2 builder = new b0.s_2(this);
        l_2 extractorsFactory = new l_2();
        o_2 mediaSourceFactory = new o_2(dataSourceFactory, extractorsFactory);
        // A builder may only be configured until it is used; v marks it as used, so these checks
        // must come before v is set to true.
        W.a_2.j(!builder.v);
        builder.d = new p_2(1, mediaSourceFactory);
        W.a_2.j(!builder.v);
        builder.f = new p_2(0, loadControl);
        W.a_2.j(!builder.v);
        builder.v = true;
        G_2 exoPlayerImpl = new G_2(builder);
        PlayerView playerView = this.playerView;
        if (playerView != null) {
            playerView.setPlayer(exoPlayerImpl);
            exoPlayerImpl.l.a(new T_2() {
                public void onAudioAttributesChanged(e_2 attributes) {
                }

                public void onAudioSessionIdChanged(int audioSessionId) {
                }

                @Override
                public void onAvailableCommandsChanged(Q_2 commands) {
                }

                @Override
                public void onCues(V.c_2 cueGroup) {
                }

                @Override
                @Deprecated
                public void onCues(List cues) {
                }

                public void onDeviceInfoChanged(T.k_2 deviceInfo) {
                }

                public void onDeviceVolumeChanged(int volume, boolean muted) {
                }

                @Override
                public void onEvents(V_2 player, S_2 events) {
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
                public void onMediaItemTransition(F_2 mediaItem, int reason) {
                }

                @Override
                public void onMediaMetadataChanged(T.I_2 mediaMetadata) {
                }

                @Override
                public void onMetadata(L_2 metadata) {
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(P_2 playbackParameters) {
                }

                // Reaching the ready state (3) hides any error message left over from an earlier
                // failure.
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == 3) {
                        View errorView = PlayerActivity.this.errorView;
                        if (errorView != null) {
                            errorView.setVisibility(8);
                        } else {
                            R1.h.h("err");
                            throw null;
                        }
                    }
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int reason) {
                }

                // Every playback error goes through handleError, which may retry the item once as
                // HLS.
                @Override
                public void onPlayerError(O_2 error) {
                    R1.h.e(error, "error");
                    PlayerActivity.this.handleError();
                }

                @Override
                public void onPlayerErrorChanged(O_2 error) {
                }

                @Override
                @Deprecated
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                }

                public void onPlaylistMetadataChanged(T.I_2 mediaMetadata) {
                }

                @Override
                @Deprecated
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPositionDiscontinuity(U_2 oldPosition, U_2 newPosition, int reason) {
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
                public void onTimelineChanged(T.a0_2 timeline, int reason) {
                }

                @Override
                public void onTrackSelectionParametersChanged(f0_2 parameters) {
                }

                @Override
                public void onTracksChanged(h0_2 tracks) {
                }

                @Override
                public void onVideoSizeChanged(k0 videoSize) {
                }

                public void onVolumeChanged(float volume) {
                }
            });
            this.player = exoPlayerImpl;
            playCurrent(true);
            return;
        }
        R1.h.h("view");
        throw null;
    }

    @Override
    public void onStop() {
        // Releases the player and its audio, listener, surface and handler resources, then clears
        // the field so onStart makes a new one.
        super.onStop();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            G_2 exoPlayerImpl = (G_2) exoPlayer;
            StringBuilder sb = new StringBuilder("Release ");
            sb.append(Integer.toHexString(System.identityHashCode(exoPlayerImpl)));
            sb.append(" [AndroidXMedia3/1.4.1] [");
            sb.append(z_2.e);
            sb.append("] [");
            HashSet registeredModules = T.G_2.a;
            String str;
            synchronized (T.G_2.class) {
                str = T.G_2.b;
            }
            sb.append(str);
            sb.append("]");
            W.a_2.t("ExoPlayerImpl", sb.toString());
            exoPlayerImpl.T();
            AudioTrack audioTrack;
            // A separately held AudioTrack is released here only on API levels below 21.
            if (z_2.a < 21 && (audioTrack = exoPlayerImpl.P) != null) {
                audioTrack.release();
                exoPlayerImpl.P = null;
            }
            exoPlayerImpl.A.b();
            exoPlayerImpl.C.getClass();
            W.c_2 wifiLockManager = exoPlayerImpl.D;
            wifiLockManager.getClass();
            wifiLockManager.getClass();
            b0.e_2 audioFocusManager = exoPlayerImpl.B;
            audioFocusManager.c = null;
            audioFocusManager.a();
            audioFocusManager.b(0);
            if (!exoPlayerImpl.k.x()) {
                exoPlayerImpl.l.e(10, new D.i_2(8));
            }
            exoPlayerImpl.l.d();
            exoPlayerImpl.i.a.removeCallbacksAndMessages(null);
            p0.c_2 bandwidthMeter = exoPlayerImpl.t;
            f_2 analyticsCollector = exoPlayerImpl.r;
            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) ((p0.f_2) bandwidthMeter).b.i;
            // Iterating a CopyOnWriteArrayList works on a snapshot, so removing entries inside the
            // loop is allowed.
            for (p0.b_2 listener : (CopyOnWriteArrayList<p0.b_2>) listeners) {
                if (listener.b == analyticsCollector) {
                    listener.c = true;
                    listeners.remove(listener);
                }
            }
            e0_2 playbackInfo = exoPlayerImpl.i0;
            if (playbackInfo.p) {
                exoPlayerImpl.i0 = playbackInfo.a();
            }
            playbackInfo = exoPlayerImpl.i0.g(1);
            exoPlayerImpl.i0 = playbackInfo;
            exoPlayerImpl.i0 = playbackInfo.b(playbackInfo.b);
            exoPlayerImpl.i0.q = exoPlayerImpl.i0.s;
            exoPlayerImpl.i0.r = 0L;
            f_2 collector = exoPlayerImpl.r;
            W.w_2 playbackHandler = collector.p;
            W.a_2.l(playbackHandler);
            playbackHandler.c(new L.w_2(8, collector));
            exoPlayerImpl.h.a();
            exoPlayerImpl.H();
            Surface surface = exoPlayerImpl.R;
            if (surface != null) {
                surface.release();
                exoPlayerImpl.R = null;
            }
            exoPlayerImpl.c0 = V.c_2.b;
        }
        this.player = null;
    }

    private final List<Item> getQueue() {
        return Session.INSTANCE.getPlayQueue();
    }

    /**
     * Static so the hideOsd runnable and hideOsdFor can both share it.
     */
    private static final void hideOsdNow(PlayerActivity this$0) {
        R1.h.e(this$0, "this$0");
        TextView textView = this$0.osdView;
        if (textView == null) {
            R1.h.h("osd");
            throw null;
        }
        textView.setVisibility(8);
    }

    private final boolean isLive() {
        List<Item> queue = getQueue();
        Item it = (Item) h.g0(this.index, queue);
        return (it != null ? it.getSection() : null) == Section.LIVE;
    }

    private final void showOsd(String str) {
        TextView textView = this.osdView;
        if (textView == null) {
            R1.h.h("osd");
            throw null;
        }
        textView.setText(str);
        TextView textView2 = this.osdView;
        if (textView2 == null) {
            R1.h.h("osd");
            throw null;
        }
        textView2.setVisibility(0);
        // Any hide already pending is cancelled, so the overlay stays for 3.5 s after the latest
        // call.
        this.handler.removeCallbacks(this.hideOsd);
        this.handler.postDelayed(this.hideOsd, 3500L);
    }

    /**
     * Moves through the queue by direction, wrapping at both ends, only for a live item and only
     * when the queue has at least two entries.
     */
    private final void zap(int direction) {
        if (isLive()) {
            if (getQueue().size() < 2) {
                return;
            }
            // The extra add of size keeps the result non-negative for backward moves, e.g. index
            // 0, direction -1, size 5 gives ((-1 % 5) + 5) % 5 = 4.
            this.index = (((this.index + direction) % getQueue().size()) + getQueue().size()) % getQueue().size();
            playCurrent(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With an empty queue the activity closes before any view is set up; onStart makes the
        // same check so it does not reach the unset views.
        if (getQueue().isEmpty()) {
            finish();
            return;
        }
        // FLAG_KEEP_SCREEN_ON (128) stops the display sleeping during playback.
        getWindow().addFlags(128);
        setContentView(R.layout.activity_player);
        View viewById = findViewById(R.id.playerView);
        R1.h.d(viewById, "findViewById(...)");
        this.playerView = (PlayerView) viewById;
        View viewById2 = findViewById(R.id.osd);
        R1.h.d(viewById2, "findViewById(...)");
        this.osdView = (TextView) viewById2;
        View viewById3 = findViewById(R.id.err);
        R1.h.d(viewById3, "findViewById(...)");
        this.errorView = (TextView) viewById3;
        // The index from the intent is clamped against the last valid position, size - 1, so it
        // cannot go past the end of the queue.
        this.index = n2.l_2.m(getIntent().getIntExtra("index", 0), getQueue().size() - 1);
    }
}
