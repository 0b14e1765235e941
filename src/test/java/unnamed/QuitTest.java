/*
 * Checks that the right soft key, code -7, quits the game: the live screen reaches state 3 and the
 * host then stops reporting the game as its current MIDlet.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import velvetor.GameMidlet;

public class QuitTest
{
    @Test
    public void rightSoftKeyEndsTheGame() throws Exception
    {
        Emulator.start();
        Emulator.canvas.keyPressed(-7);
        Emulator.waitFor(() -> Emulator.liveScreen.state == 3);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != GameMidlet.getInstance());
    }
}
