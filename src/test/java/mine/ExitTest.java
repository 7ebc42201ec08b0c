package mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void theLastItemEndsTheMidlet() {
        Phone.start();
        Phone.toItem(130);
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> !MineCanvas.worker.isAlive());
        // the host stays up and shows its launcher in place of the ended MIDlet
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertFalse(MineCanvas.worker.isAlive());
    }
}
