/*
 * Checks that computeClosure makes links transitive. The chain is linked in reverse order, and
 * OPEN reaches DELETED only after closure. No reverse link appears, and neither does a self-link.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Using the plain Application stops Robolectric from creating the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReachabilityMatrixTest {

    private static final String OPEN = "OPEN", CLOSED = "CLOSED", PAID = "PAID", DELETED = "DELETED";

    @Test
    public void closureReachesOverSeveralStepsOnlyAlongLinks() {
        ReachabilityMatrix matrix = new ReachabilityMatrix(new Object[]{OPEN, CLOSED, PAID, DELETED});
        matrix.link(PAID, DELETED);
        matrix.link(CLOSED, PAID);
        matrix.link(OPEN, CLOSED);

        assertFalse(matrix.isLinked(OPEN, DELETED));
        matrix.computeClosure();

        assertTrue(matrix.isLinked(OPEN, DELETED));
        assertTrue(matrix.isLinked(CLOSED, DELETED));
        assertFalse(matrix.isLinked(DELETED, OPEN));
        assertFalse(matrix.isLinked(OPEN, OPEN));
    }
}
