/*
 * Tests TallaRen's settings file: a missing file is regenerated on first read, and the archive
 * path and blacklists written through TallaRen read back. Each test deletes settings.ini first, so
 * neither depends on the other's run order.
 */
package tallaren;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// settings.ini sits in the working directory, target/ under surefire
class TallaRenTest {

    @Test
    void getLogDirWritesAFreshSettingsFile() throws Exception {
        new File("settings.ini").delete();
        assertNull(TallaRen.getLogDir());
        assertTrue(Files.readString(new File("settings.ini").toPath()).startsWith("# Generated Settings File"));
    }

    @Test
    void archiveAndBlacklistsReadBack() {
        new File("settings.ini").delete();
        TallaRen.getLogDir();
        assertTrue(TallaRen.setLogDir("/calls"));
        assertTrue(TallaRen.saveBlacklist("ANI", new ArrayList<>(List.of("555", "111"))));
        assertEquals("/calls", TallaRen.getLogDir());
        // Blacklists come back sorted, and one never saved reads as an empty list.
        assertEquals(List.of("111", "555"), TallaRen.getBlacklist("ANI"));
        assertEquals(List.of(), TallaRen.getBlacklist("Client"));
    }
}
