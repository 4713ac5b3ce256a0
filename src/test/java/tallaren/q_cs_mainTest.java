/*
 * Opens the real window once through TallaRen.main and drives its buttons on the Swing thread; all
 * tests share that window and the settings file. start builds today's folder with two three-second
 * copies of a bundled call.mp3 for the same agent, one with a blacklisted ANI, so only the other
 * can be picked at random. search and pick wrap the clicks, and waitFor polls for results from the
 * background search, the player or the link log file.
 */
package tallaren;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// drives the window as TallaRen.main opens it, on a small archive of today's calls
class q_cs_mainTest {
    static Path archive;
    static q_cs_main gui;
    /**
     * Epoch seconds; the two calls start 3000 and 2000 s before now, inside the window's default
     * date range.
     */
    static long now = System.currentTimeMillis() / 1000;

    @BeforeAll
    static void start() throws Exception {
        archive = Files.createTempDirectory("tallaren").resolve("calls");
        // The folder follows the year/yearmonth/day layout that the archive walk reads.
        Path day = archive.resolve(new SimpleDateFormat("yyyy/yyyyMM/yyyyMMdd").format(new Date()));
        Files.createDirectories(day);
        Path mp3 = Paths.get(q_cs_mainTest.class.getResource("/call.mp3").toURI());
        Files.copy(mp3, day.resolve((now - 3000) + ".1_5551234_ACME_alice_x_1_3.mp3"));
        Files.copy(mp3, day.resolve((now - 2000) + ".1_5559999_ACME_alice_x_1_3.mp3"));
        new File("settings.ini").delete();
        // getLogDir on a missing file writes a fresh settings.ini, which setLogDir and
        // saveBlacklist then update before main reads it.
        TallaRen.getLogDir();
        TallaRen.setLogDir(archive.toString());
        TallaRen.saveBlacklist("ANI", new ArrayList<>(List.of("5559999")));
        TallaRen.main(new String[0]);
        // main returns no handle to the window, so the test finds it among the open frames.
        for (Frame f : Frame.getFrames()) { if (f instanceof q_cs_main) { gui = (q_cs_main) f; } }
    }

    static void onEdt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Tries up to 100 times, 100 ms apart (about 10 s), then fails if the condition is still
        // false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) { Thread.sleep(100); }
        assertTrue(done.getAsBoolean());
    }

    static void search() throws Exception {
        onEdt(() -> { gui.archiveField.setText(archive.toString()); gui.searchButton.doClick(); });
        // done re-enables the button, so its return marks the end of the background search.
        waitFor(() -> gui.searchButton.isEnabled());
    }

    static void pick() throws Exception {
        search();
        // doClick runs the listener synchronously inside invokeAndWait, so the pick is already
        // shown when this returns.
        onEdt(() -> gui.randomButton.doClick());
    }

    @Test
    void startRestoresArchiveAndBlacklistsOverTheLastThirtyDays() {
        Calendar from = Calendar.getInstance();
        from.setTime((Date) gui.fromSpinner.getValue());
        // Adding 30 days to the From date gives today, the window start that main sets by default.
        from.add(Calendar.DATE, 30);
        assertEquals(archive.toString(), gui.archiveField.getText());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), new SimpleDateFormat("yyyyMMdd").format(from.getTime()));
        assertEquals("5559999", gui.aniField.getText());
    }

    @Test
    void searchFindsTheCallsAndAgents() throws Exception {
        onEdt(() -> { gui.archiveField.setText(archive.resolve("nothing").toString()); gui.searchButton.doClick(); });
        // An invalid path is rejected synchronously, before any worker starts.
        assertTrue(gui.statusLabel.getText().startsWith("Not a call archive"));
        search();
        assertEquals("Found 2 calls from 1 agents", gui.statusLabel.getText());
        assertEquals("alice", gui.agentBox.getSelectedItem());
        assertEquals(archive.toString(), TallaRen.getLogDir());
    }

    @Test
    void pickShowsACallAndSavesTheBlacklists() throws Exception {
        onEdt(() -> gui.clientField.setText("ZETA, OTHER"));
        pick();
        assertTrue(gui.detailsArea.getText().contains("ANI: 5551234"));
        assertEquals(List.of("OTHER", "ZETA"), TallaRen.getBlacklist("Client"));
        // Blacklisting the only client leaves nothing; the field is cleared afterwards because
        // later tests share the window and pick again.
        onEdt(() -> { gui.clientField.setText("ACME"); gui.randomButton.doClick(); });
        assertEquals("No calls match", gui.statusLabel.getText());
        onEdt(() -> gui.clientField.setText(""));
    }

    @Test
    void nextFollowsTheAgent() throws Exception {
        pick();
        onEdt(() -> gui.nextButton.doClick());
        // Next ignores the ANI blacklist: it moves from the 5551234 call to the blacklisted
        // 5559999 one, then finds nothing more for the agent.
        assertTrue(gui.detailsArea.getText().contains("ANI: 5559999"));
        onEdt(() -> gui.nextButton.doClick());
        assertEquals("No next call for this agent", gui.statusLabel.getText());
    }

    @Test
    void playMovesThePosition() throws Exception {
        pick();
        onEdt(() -> gui.playButton.doClick());
        // The slider moves only through the window's 200 ms timer while playing, so a value above
        // 0 shows that playback advanced.
        waitFor(() -> gui.positionSlider.getValue() > 0);
        onEdt(() -> gui.stopButton.doClick());
        waitFor(() -> !gui.player.isPlaying());
    }

    @Test
    void sendOpensTheReviewLink() throws Exception {
        // The opened link is read from the file named by BROWSER_LOG, which defaults to one under
        // /tmp.
        Path sent = Paths.get(System.getenv().getOrDefault("BROWSER_LOG", "/tmp/tallaren-browser.log"));
        Files.deleteIfExists(sent);
        pick();
        onEdt(() -> gui.sendButton.doClick());
        waitFor(() -> Files.exists(sent));
        String url = Files.readString(sent);
        assertTrue(url.contains("t=") && url.contains("&agent=alice&cid=ACME&log="), url);
        // names with spaces are sent too
        Files.delete(sent);
        // The path need not exist, since fileInfo reads only the name; spaces come out as plus
        // signs in the query.
        TallaRen.sendToQuasar(File_List.fileInfo(archive.resolve("1.1_555_A B_mary ann_x_1_3.mp3")));
        waitFor(() -> Files.exists(sent));
        assertTrue(Files.readString(sent).contains("&agent=mary+ann&cid=A+B&log="));
    }
}
