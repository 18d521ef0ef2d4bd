package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start sequence: splash, first-run disclaimer, accepted with the left soft key, the login choice. */
public class StartTest {

    @Test
    public void firstRunShowsTheDisclaimerAndAcceptLeadsToTheLoginChoice() throws Exception {
        final MainCanvas app = AppRunner.start(true);
        // shown: the alert layer is the one that takes the keys
        AppRunner.waitFor(() -> app.alertScreen instanceof DisclaimerScreen && MainCanvas.activeLayer == 1);
        assertEquals("Terms of use", ((DisclaimerScreen) app.alertScreen).title);

        // Pressed only after the alert layer has taken the keys; earlier, the key could reach
        // another layer.
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.subScreen instanceof LoginChoiceScreen);
    }
}
