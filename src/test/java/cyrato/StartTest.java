package cyrato;

import org.junit.Test;
import org.robolectric.Robolectric;

import cyrato.activity.LaunchActivity;
import cyrato.activity.MainActivity;

import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {

    @Test
    public void guestReachesMainScreen() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity main = next(launch, MainActivity.class);
        assertNotNull(main);
    }
}
