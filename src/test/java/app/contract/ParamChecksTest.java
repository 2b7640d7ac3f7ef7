/*
 * Checks, under Robolectric so Android's XML parser is present, that ParamChecks returns empty
 * results for a null stream and keeps what it read before a malformed body, and that
 * FensavanSession.cookieHoursToLive reads an expiry in either date form.
 */
package app.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.fensavan.FensavanSession;
import app.fensavan.FloorPlan;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamChecksTest {

    static ByteArrayInputStream body(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void noStreamGivesEmptyResults() {
        assertTrue(ParamChecks.parseSites(null).isEmpty());
        assertTrue(ParamChecks.parseSiteAps(null).isEmpty());
    }

    @Test
    public void malformedBodyKeepsWhatWasReadBeforeTheFault() {
        // The second site tag never closes, so parsing stops with an exception after the first
        // site is stored, and parseSites builds just that one FloorPlan.
        ArrayList<FloorPlan> sites = ParamChecks.parseSites(body("<sites><site id=\"a\" campus=\"C\" width=\"x\"/><site id=\"b\" <broken"));
        assertEquals(1, sites.size());
        assertEquals("a", sites.get(0).floorId);
        // Width "x" fails to parse, so number gives 0, and the absent floor attribute reads as an
        // empty string.
        assertEquals(0f, sites.get(0).floorWidth, 0f);
        assertEquals("", sites.get(0).floorName);
        assertEquals("7", ParamChecks.parseSiteAps(body("<site><ap id=\"7\" mac=\"M\"/><ap")).get("M"));
    }

    @Test
    public void cookieLifetimeIsReadFromEitherDateForm() {
        SimpleDateFormat dashed = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        SimpleDateFormat spaced = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        dashed.setTimeZone(TimeZone.getTimeZone("GMT"));
        spaced.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The result must fall between 3591 and 3600 for an expiry one hour ahead, so it counts
        // seconds left, with some slack for the time the test itself takes.
        Date inAnHour = new Date(System.currentTimeMillis() + 3600 * 1000);
        long dashedSeconds = FensavanSession.cookieHoursToLive("Set-Cookie: s=1; expires=" + dashed.format(inAnHour) + "; path=/");
        long spacedSeconds = FensavanSession.cookieHoursToLive("Set-Cookie: s=1; expires=" + spaced.format(inAnHour) + "; path=/");
        assertTrue(dashedSeconds > 3590 && dashedSeconds <= 3600);
        assertTrue(spacedSeconds > 3590 && spacedSeconds <= 3600);
        // An expiry at time zero is long past and gives a negative count; a null header gives -1,
        // and a header without expires gives -2.
        assertTrue(FensavanSession.cookieHoursToLive("Set-Cookie: s=1; expires=" + dashed.format(new Date(0)) + "; path=/") < 0);
        assertEquals(-1, FensavanSession.cookieHoursToLive(null));
        assertEquals(-2, FensavanSession.cookieHoursToLive("Set-Cookie: s=1; path=/"));
    }
}
