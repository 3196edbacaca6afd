package app.vpn.ui.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.free.vpn.proxy.unblock.armadavpn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LottieResourceTest {
    @Test
    public void rawIdIsPinnedAndEveryMarkerLoads() {
        assertEquals(2131689472, R.raw.connecting);
        Context context = RuntimeEnvironment.getApplication();
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromRawResSync(context, 2131689472);
        LottieComposition composition = result.getValue();
        assertNotNull(result.getException() == null ? "" : result.getException().toString(), composition);
        for (String marker : new String[] {"CONNECTING_START", "CONNECTING_END", "DISCONNECT_START",
                "CONNECTED_START", "CONNECTING_LAUNCH_START", "CONNECTING_LAUNCH_END"}) {
            assertNotNull(marker, composition.getMarker(marker));
        }
    }
}
