package com.obtarex.masdedetv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.StandInSite;
import com.obtarex.masdedetv.model.Host;
import com.obtarex.masdedetv.model.LinkVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderVideoTest extends StandInSite {

    /** The remote config, the resolver API address and key as the splash and the main menu set them. */
    @Before
    public void configure() {
        useResolver();
        logIn("ana", "ana-pass-1");
    }

    private static Result<LinkVideo> resolve(String id, Host host) {
        Result<LinkVideo> video = new Result<>();
        provider().getVideoUrl(id, "https://www.megadede.com/aportes/ver/" + id, host.name(), video);
        return video.await();
    }

    @Test
    public void resolvesALinkThroughTheResolverApiToTheVideo() {
        LinkVideo video = resolve("9003", Host.VIDOZA).get();
        assertTrue(video.getSrc(), video.getSrc().startsWith(server.baseUrl() + "media/"));
        assertEquals("video/mp4", video.getType());
    }

    @Test
    public void aHostPageWithoutTheVideoIsNotFound() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_video_no_encontrado),
                resolve("9004", Host.POWVIDEO).error.getMessage());
    }

    @Test
    public void aWrongKeyIsRefused() {
        server.setResolverKey("otra firma", "otro secreto");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_video_no_encontrado),
                resolve("9003", Host.VIDOZA).error.getMessage());
    }
}
