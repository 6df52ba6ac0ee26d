package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.google.android.exoplayer2.MediaItem;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.PlaybackActivity;
import com.obtarex.masdedetv.activities.ServidoresActivity;
import com.obtarex.masdedetv.cards.LinkCardView;
import com.obtarex.masdedetv.fragments.PlaybackFragment;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Idioma;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.model.UltimaPosicion;
import com.obtarex.masdedetv.model.User;
import com.obtarex.masdedetv.player.FrameExtractor;
import com.obtarex.masdedetv.player.VideoPlaybackGlue;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import io.realm.Realm;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinksAndPlaybackTest extends ScreenTest {
    private ActivityController<PlaybackActivity> playing;

    @Before
    public void logInWithTheResolver() {
        useResolver();
        logIn("ana", "ana-pass-1");
    }

    /** Leaves the playback screen, which releases its player. */
    @After
    public void leave() {
        if (playing != null) {
            playing.pause().stop().destroy();
        }
    }

    /** Loads a ficha as the details screen does, then opens the links screen with the extras it passes. */
    private static Activity links(String page, TipoFicha type, int fichaId, int id) {
        Result<Ficha> ficha = new Result<>();
        provider().getFicha("https://www.megadede.com/" + page, String.valueOf(fichaId), type, true, ficha);
        ficha.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServidoresActivity.class)
                .putExtra("id", id).putExtra("tipoFicha", type.name());
        Activity activity = start(ServidoresActivity.class, intent);
        idleUntil("the links", () -> card(activity, "VIDOZA") != null);
        return activity;
    }

    /** The link card that shows this host. */
    private static View card(Activity activity, String host) {
        return find(activity.getWindow().getDecorView(), host);
    }

    private static View find(View view, String host) {
        if (view instanceof LinkCardView) {
            return host.equals(((TextView) view.findViewById(R.id.txtServidor)).getText().toString()) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), host);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Chooses the link of this host and starts the playback screen the app asks for. From here the clock
     * moves only as the tests let it, so a two-second clip does not end unseen.
     */
    private PlaybackActivity play(Activity links, String host) {
        card(links, host).performClick();
        Intent next = nextStarted();
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
        ShadowChoreographer.setPaused(true);
        playing = Robolectric.buildActivity(PlaybackActivity.class, next).setup();
        // The window gives the video its surface, as on a device.
        FakeSurfaceHolder surface = shadowOf(fragment().getSurfaceView()).getFakeSurfaceHolder();
        surface.getCallbacks().forEach(callback -> callback.surfaceCreated(surface));
        return playing.get();
    }

    private PlaybackFragment fragment() {
        return (PlaybackFragment) playing.get().getFragmentManager().findFragmentByTag("PLAYBACK_TAG");
    }

    private VideoPlaybackGlue player() {
        return (VideoPlaybackGlue) fragment().getPlaybackGlue().getPlayerAdapter();
    }

    /** The address of the media the player was given. */
    private String media() {
        MediaItem item = player().getPlayer().getCurrentMediaItem();
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    /** Lets the player run, 10 ms of its clock at a time, until the condition holds. */
    private static void playUntil(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void aFilmsLinksShowHostAndLanguageLessTheHiddenHosts() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hide_streamcloud", true).commit();
        String text = screenText(links("peli/el-ultimo-faro", TipoFicha.PELICULA, 201, 201));
        assertTrue(text, text.contains("VIDOZA\npepe\nHD 1080\nOriginal\nSPANISH\n"));
        assertTrue(text, text.contains("GAMOVIDEO\nmarga\nSD\nOriginal\nENGLISH\nSPANISH\n"));
        assertFalse(text, text.contains("STREAMCLOUD"));
        assertFalse(text, text.contains("STREAMPLAY"));
    }

    /** With a second links screen open, the first one still builds its cards in itself. */
    @Test
    public void aLinksScreenBuildsItsCardsInItselfWhileAnotherIsOpen() {
        Activity first = links("peli/el-ultimo-faro", TipoFicha.PELICULA, 201, 201);
        links("peli/orbita-cero", TipoFicha.PELICULA, 202, 202);
        ObjectAdapter cards = ((ListRow) browse(first).getAdapter().get(0)).getAdapter();
        View card = cards.getPresenter(cards.get(0)).onCreateViewHolder(new FrameLayout(first)).view;
        assertSame(first, card.getContext());
    }

    /** A video shorter than 100 ms, once prepared, still gets its seek positions. */
    @Test
    public void aVeryShortVideoGetsItsSeekPositions() {
        PlaybackTransportControlGlue<PlayerAdapter> glue = new PlaybackTransportControlGlue<>(RuntimeEnvironment.getApplication(),
                new PlayerAdapter() {
                    @Override public void play() {}
                    @Override public void pause() {}
                    @Override public boolean isPrepared() { return true; }
                    @Override public long getDuration() { return 50; }
                });
        FrameExtractor.extractFrames(glue, "clip.mp4");
        assertEquals(51, glue.getSeekProvider().getSeekPositions().length);
    }

    /** The Unity Ads stand-in never has an ad ready: the app goes on to play. */
    @Test
    public void choosingALinkResolvesItAndPlaysItsVideoWithNoAdReady() {
        play(links("peli/el-ultimo-faro", TipoFicha.PELICULA, 201, 201), "VIDOZA");
        assertEquals(server.baseUrl() + "media/9001.mp4", media());
    }

    @Test
    public void nextPlaysTheFollowingEpisodeFromItsSavedPosition() {
        UltimaPosicion saved = new UltimaPosicion();
        saved.setId(5002);
        saved.setPosicion(500);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(saved);
        realm.commitTransaction();
        realm.close();
        PlaybackActivity playback = play(links("serie/codigo-roto", TipoFicha.SERIE, 101, 5001), "VIDOZA");
        assertEquals(server.baseUrl() + "media/9101.mp4", media());
        playUntil("the episode to play", () -> player().isPlaying());

        playback.onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        playUntil("the next episode to play", () -> (server.baseUrl() + "media/9103.mp4").equals(media()) && player().isPlaying());
        long position = player().getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 500 && position < 600);
    }

    /** The site answers its home page, not the JSON the links and aporte calls read: each reports an error. */
    @Test
    public void aLinksOrAportePageThatIsNotJsonIsReportedAsAnError() {
        Result<List<Object>> links = new Result<>();
        provider().getEnlaces("https://www.megadede.com/", 201, null, true, links);
        assertEquals(string(R.string.error_server_get_enlace), links.await().error.getMessage());
        Result<LinkVideo> video = new Result<>();
        provider().getVideoUrl(null, "https://www.megadede.com/", "VIDOZA", video);
        assertEquals(string(R.string.error_no_parsear), video.await().error.getMessage());
    }

    /** Making a video to play leaves the Realm its caller gave the provider open for the next calls. */
    @Test
    public void makingAVideoKeepsTheProvidersRealmOpen() {
        MegaDedeProvider provider = provider();
        Result<Ficha> ficha = new Result<>();
        provider.getFicha("https://www.megadede.com/peli/el-ultimo-faro", "201", TipoFicha.PELICULA, true, ficha);
        provider.toVideo(null, ficha.get(), "https://www.megadede.com/aportes/ver/9001", Idioma.SPANISH);
        Result<User> user = new Result<>();
        provider.getInfoUser(user);
        assertEquals("ana", user.get().getName());
    }

    /** The user leaves playback right after asking for the next episode, whose link is still being sought. */
    @Test
    public void leavingWhileTheNextEpisodesLinkIsSoughtStopsThePlaybackScreen() {
        PlaybackActivity playback = play(links("serie/codigo-roto", TipoFicha.SERIE, 101, 5001), "VIDOZA");
        playUntil("the episode to play", () -> player().isPlaying());
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the search for the next link is still going on
        playback.onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        playing.pause().stop().destroy();
        playing = null;
    }

    /** A film the app holds no record of, e.g. one whose details were never stored: no links to show. */
    @Test
    public void aFilmNotStoredOnTheDeviceHasNoLinks() {
        start(ServidoresActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServidoresActivity.class)
                .putExtra("id", 203).putExtra("tipoFicha", TipoFicha.PELICULA.name()));
        assertEquals(string(R.string.error_sin_enlaces), latestMessage());
    }

    /** Leaving the links screen while its links load, then while a chosen link resolves, and coming back. */
    @Test
    public void pausingWhileLinksLoadOrResolveLeavesNoLoadingOverlay() {
        Intent intent = links("serie/codigo-roto", TipoFicha.SERIE, 101, 5001).getIntent();
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the screen's tasks are still going on when it pauses
        ActivityController<ServidoresActivity> screen = Robolectric.buildActivity(ServidoresActivity.class, intent).setup();
        pauseAndResume(screen);
        idleUntil("the links with no overlay", () -> card(screen.get(), "VIDOZA") != null && !loading(screen.get()));

        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        card(screen.get(), "VIDOZA").performClick();
        pauseAndResume(screen);
        idleUntil("the links again with no overlay", () -> card(screen.get(), "VIDOZA") != null && !loading(screen.get()));
    }

    /** The user leaves the screen, and comes back once what it cancelled has ended; its tasks run again. */
    private static void pauseAndResume(ActivityController<?> screen) {
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.resume();
    }

    @Test
    public void aLinkThatCannotBeResolvedIsNotFound() {
        card(links("peli/orbita-cero", TipoFicha.PELICULA, 202, 202), "POWVIDEO").performClick();
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.error_video_no_encontrado);
        idleUntil("the message", () -> notFound.equals(ShadowToast.getTextOfLatestToast()));
    }
}
