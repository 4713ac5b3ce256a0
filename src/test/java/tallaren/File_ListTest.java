/*
 * Unit tests for File_List cover four areas: parsing a call's file name into a VoiceLog, the
 * filters the window chains, the search for an agent's next call, and the walk over a
 * year/month/day folder tree. The filter tests build path lists by name only and need no files on
 * disk.
 */
package tallaren;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class File_ListTest {
    File_List files = new File_List("unused");

    static ArrayList<Path> names(String... names) {
        ArrayList<Path> list = new ArrayList<>();
        for (String n : names) { list.add(Paths.get(n)); }
        return list;
    }

    @Test
    void fileInfoParsesTheName() {
        File_List.VoiceLog log = File_List.fileInfo(Paths.get("/a/100.5_555_acme_bob_x_1_30.mp3"));
        assertEquals(100, log.timestamp);
        assertEquals("555", log.ani);
        assertEquals("acme", log.client);
        assertEquals("bob", log.agent);
        assertEquals("1", log.calling);
        assertEquals(30, log.duration);
        assertEquals(-1, File_List.fileInfo(Paths.get("100.5_a_b_c_d_1.x_30")).duration);
        assertEquals(1, File_List.fileInfo(Paths.get("100.5_a_b_c_d_1_.mp3")).duration);
        assertEquals("1", File_List.fileInfo(Paths.get("100.5_a_b_c_d_1.x_30")).calling);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> File_List.fileInfo(Paths.get("100.5_a_b.mp3")));
    }

    @Test
    void filtersKeepOnlyMatchingCalls() {
        ArrayList<Path> all = names("1.0_111_acme_bob_x_2_10.mp3", "2.0_222_zeta_amy_x_0_20.mp3",
                "3.0_333_acme__x_1_30.mp3", "4.0_444_acme_bob_x_1_40");
        // Direction codes 2 and 1 count as Inbound and 0 as Outbound, and the direction name must
        // match its case exactly.
        assertEquals(names("1.0_111_acme_bob_x_2_10.mp3", "3.0_333_acme__x_1_30.mp3", "4.0_444_acme_bob_x_1_40"),
                files.byDirection(all, "Inbound"));
        assertEquals(names("2.0_222_zeta_amy_x_0_20.mp3"), files.byDirection(all, "Outbound"));
        assertTrue(files.byDirection(all, "inbound").isEmpty());
        assertEquals(names("1.0_111_acme_bob_x_2_10.mp3", "4.0_444_acme_bob_x_1_40"), files.byAgent(all, "bob"));
        // Both length bounds are inclusive, so 10 and 20 are kept; the entry without an extension
        // parses to -1, so a minimum of -1 admits all four.
        assertEquals(names("1.0_111_acme_bob_x_2_10.mp3", "2.0_222_zeta_amy_x_0_20.mp3"), files.byDuration(all, 10, 20));
        assertEquals(4, files.byDuration(all, -1, 30).size());
        // Blacklists match whole values: 33 does not remove 333.
        assertEquals(names("3.0_333_acme__x_1_30.mp3", "4.0_444_acme_bob_x_1_40"),
                files.ANIBlacklist(all, new ArrayList<>(List.of("111", "222", "33"))));
        assertEquals(names("2.0_222_zeta_amy_x_0_20.mp3"), files.ClientBlacklist(all, new ArrayList<>(List.of("acme"))));
        // Agents come back once each, in first-seen order, without the empty agent field.
        assertEquals(List.of("bob", "amy"), files.agentsInList(all));
        // An empty list gives a VoiceLog with a null path rather than null, the case the window's
        // show checks for.
        assertNull(files.getRandom(new ArrayList<>()).path);
        assertEquals(3, files.getRandom(names("3.0_333_acme__x_1_30.mp3")).timestamp);
    }

    @Test
    void nextCallStartsAfterTheCallEnds(@TempDir Path tmp) {
        // The byDate call over an empty folder supplies the 2000-second end that getNextCall keeps
        // to.
        files.dir = tmp.toString();
        files.byDate(Instant.ofEpochSecond(0), Instant.ofEpochSecond(2000));
        ArrayList<Path> all = names("1000.0_1_c_bob_x_1_30.mp3", "1027.0_1_c_bob_x_1_5.mp3", "1029.0_1_c_amy_x_1_5.mp3",
                "1040.0_1_c_bob_x_1_5.mp3", "1035.0_1_c_CONF1_x_1_5.mp3", "1500.0_1_c_bob_x_1_5.mp3", "2500.0_1_c_bob_x_1_5.mp3");
        File_List.VoiceLog first = File_List.fileInfo(all.get(0));
        // The first call ends at 1000+30=1030, so 1027 (same agent, starts too early) and 1029
        // (other agent) are skipped. The conference at 1035 precedes 1040, so the earliest start
        // wins, not list order.
        assertEquals(1035, files.getNextCall(all, first, "bob").timestamp);
        // a conference ends at its start, and nothing after the end date counts
        File_List.VoiceLog conf = File_List.fileInfo(Paths.get("1026.0_1_c_CONF2_x_1_30.mp3"));
        assertEquals(1027, files.getNextCall(all, conf, "bob").timestamp);
        // From the 1500 call, the only later call for this agent, 2500, lies past the end, so an
        // empty VoiceLog with timestamp 0 comes back.
        assertEquals(0, files.getNextCall(all, File_List.fileInfo(all.get(5)), "bob").timestamp);
    }

    @Test
    void byDateWalksAnArchiveWithAPlainName(@TempDir Path tmp) throws Exception {
        Path archive = tmp.resolve("calls");
        for (String dir : Arrays.asList("2026/202603/20260315", "2026/202603/20260325", "2026/202604/20260415",
                "2025/202503/20250315")) {
            Files.createDirectories(archive.resolve(dir));
            Files.createFile(archive.resolve(dir).resolve("1.0_a_b_c_d_1_30.mp3"));
        }
        ZoneId zone = ZoneId.systemDefault();
        // Only the 20260315 folder lies between 10 and 20 March; every file carries timestamp 1,
        // so selection goes by folder date, not by name.
        ArrayList<Path> found = new File_List(archive.toString()).byDate(
                LocalDate.of(2026, 3, 10).atStartOfDay(zone).toInstant(), LocalDate.of(2026, 3, 20).atStartOfDay(zone).toInstant());
        assertEquals(List.of(archive.resolve("2026/202603/20260315/1.0_a_b_c_d_1_30.mp3")), found);
        // a walk that fails is no empty result
        assertThrows(UncheckedIOException.class, () -> new File_List(tmp.resolve("gone").toString()).byDate(
                Instant.ofEpochSecond(0), Instant.now()));
    }
}
