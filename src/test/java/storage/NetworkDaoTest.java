/*
 * Robolectric tests of NetworkDao on the application's database. setUp adds three logins whose
 * names differ in case. The tests then check the listing order, update and delete by id, substring
 * search over every column including the timestamp, and that DatabaseHelper.onUpgrade leaves the
 * table empty but usable. Every assertion on counts assumes these three rows are the only ones.
 */
package storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import objects.LoginRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkDaoTest {

    private NetworkDao dao;

    @Before
    public void setUp() {
        dao = new NetworkDao(RuntimeEnvironment.getApplication());
        // add returns true on success, so these asserts also fail setUp if an insert is refused.
        assertTrue(dao.add("Beta", "bob", "pw-beta"));
        assertTrue(dao.add("alpha", "ann", "pw-alpha"));
        assertTrue(dao.add("Gamma", "gil", "pw-gamma"));
    }

    private static List<String> names(ArrayList<LoginRecord> records) {
        List<String> names = new ArrayList<>();
        for (LoginRecord record : records)
            names.add(record.getName());
        return names;
    }

    @Test
    public void addListsByNameDescending() {
        ArrayList<LoginRecord> all = dao.getAll();
        // Descending by name with case kept: "alpha" (a = 97) sorts above "Gamma" (G = 71), which
        // sorts above "Beta" (B = 66).
        assertEquals(Arrays.asList("alpha", "Gamma", "Beta"), names(all));
        LoginRecord alpha = all.get(0);
        assertEquals("ann", alpha.getUser());
        assertEquals("pw-alpha", alpha.getPassword());
        // The timestamp is "yyyy/MM/dd HH:mm:ss", with a four-digit year and two digits for every
        // other field.
        assertTrue(alpha.getLastUpdate().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void updateAndDeleteByIdAndRefuseAMissingId() {
        // The id of the first listed row, which is "alpha".
        int id = dao.getAll().get(0).getId();

        assertTrue(dao.update(id, "delta", "dan", "pw-delta"));
        assertEquals("dan", dao.getBy("delta").get(0).getUser());
        // An id with no row gives false instead of an error.
        assertFalse(dao.update(9999, "x", "y", "z"));

        assertTrue(dao.delete(id));
        // A second delete of the same id finds nothing and gives false.
        assertFalse(dao.delete(id));
        // Three rows less the one deleted leaves 2.
        assertEquals(2, dao.getAll().size());
    }

    @Test
    public void getByMatchesASubstringOfAnyColumn() {
        // Each term matches one column: "amm" a name, "bo" the user "bob", "pw-alp" a password.
        assertEquals(Arrays.asList("Gamma"), names(dao.getBy("amm")));
        assertEquals(Arrays.asList("Beta"), names(dao.getBy("bo")));
        assertEquals(Arrays.asList("alpha"), names(dao.getBy("pw-alp")));
        // The first 10 characters are the date "yyyy/MM/dd", which all three rows share when setUp
        // adds them on one day, so a search on it returns all 3.
        String day = dao.getAll().get(0).getLastUpdate().substring(0, 10);
        assertEquals(3, dao.getBy(day).size());
        assertTrue(dao.getBy("nothing").isEmpty());
    }

    @Test
    public void upgradeRecreatesTheNetworkTable() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Upgrading from version 1 to 2 must recreate the table: afterwards no rows remain, yet an
        // insert still succeeds.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);

        assertTrue(dao.getAll().isEmpty());
        assertTrue(dao.add("alpha", "ann", "pw-alpha"));
    }
}
