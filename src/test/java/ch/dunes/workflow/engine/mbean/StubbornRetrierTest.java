package ch.dunes.workflow.engine.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Retrying engine calls that fail from time to time. */
public class StubbornRetrierTest {

    @Test
    public void retriesUntilSuccessOrGivesUpWithTheLastFailure() {
        final int[] calls = new int[1];
        Callable<String> flaky = new Callable<String>() {
            public String call() throws Exception {
                // The first two calls fail and the third succeeds.
                if (++calls[0] < 3) {
                    throw new IllegalStateException("busy " + calls[0]);
                }
                return "done";
            }
        };
        assertEquals("done", StubbornRetrier.retryAtAllCosts(3, 1, flaky));
        // Starting at -10 keeps every following call below 3, so each of them fails, numbered -9,
        // -8 and so on.
        calls[0] = -10;
        try {
            StubbornRetrier.retryAtAllCosts(2, 1, flaky);
            fail("a failing call succeeded");
        } catch (RuntimeException e) {
            assertEquals("Cannot succeed after 2 retries.", e.getMessage());
            // The cause is the last failure: -9, then -8 means two calls.
            assertEquals("busy -8", e.getCause().getMessage());
        }
        assertEquals(2, calls[0] + 10);
    }
}
