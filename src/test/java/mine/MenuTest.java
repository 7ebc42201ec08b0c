/*
 * Checks the menu on the running phone: the cursor wrapping across items 126 to 130, the ranking
 * read from record store "mine", and the help and about forms returning to the menu.
 */
package mine;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void cursorWrapsBothWays() {
        Phone.toItem(126);
        // Up from the first item wraps to the last, 130, and down from there wraps back to 126.
        Phone.press(Phone.UP);
        assertEquals(130, MineCanvas.spriteState);
        Phone.press(Phone.DOWN);
        assertEquals(126, MineCanvas.spriteState);
    }

    @Test
    public void rankingShowsTheStoredScoresAndReturnsToItemTwo() throws Exception {
        // one record of 16 nibbles, lowest first: 0x2A is 42
        byte[] record = new byte[16];
        record[0] = 0xA;
        record[1] = 0x2;
        // Phone.launch starts the host with --rms memory, so this record is held only for the test
        // JVM.
        RecordStore store = RecordStore.openRecordStore("mine", true);
        store.addRecord(record, 0, 16);
        store.closeRecordStore();

        Phone.toItem(127);
        Phone.press(Phone.SELECT);
        assertEquals(6, MineCanvas.screenState);
        assertEquals(42, MineCanvas.topScores[0]);
        assertEquals(0, MineCanvas.topScores[1]);
        // The left soft key leaves the ranking and keeps the cursor on 127.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, MineCanvas.screenState);
        assertEquals(127, MineCanvas.spriteState);
    }

    @Test
    public void helpAndAboutOpenAndTheirOkReturnsToTheMenu() {
        String[] titles = {"帮助", "关于"};
        for (int i = 0; i < titles.length; i++) {
            // Items 128 and 129 open the forms titled titles[0] and titles[1], in turn.
            Phone.toItem(128 + i);
            Phone.press(Phone.SELECT);
            Phone.waitFor(() -> Phone.current() instanceof InfoForm);
            InfoForm form = (InfoForm) Phone.current();
            assertEquals(titles[i], form.getTitle());
            form.commandAction(form.okCommand, form);
            Phone.waitFor(() -> Phone.current() == Phone.midlet.game);
            assertEquals(0, MineCanvas.screenState);
        }
    }
}
