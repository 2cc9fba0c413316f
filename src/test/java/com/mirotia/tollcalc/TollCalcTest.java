package com.mirotia.tollcalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.AltAdditionalFunctions;
import com.generic.AndroidItems;
import com.mirotia.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TollCalcTest {

    @Test
    public void calculatesTollFromMoreFeatures() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHarness.startService();
        AltAdditionalFunctions more = Robolectric.buildActivity(AltAdditionalFunctions.class).setup().get();
        more.findViewById(AndroidItems.getAdditlBtn2()).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TollCalcActivityTRIPTalk tc = Robolectric.buildActivity(TollCalcActivityTRIPTalk.class, next).setup().get();
        final Spinner begin = (Spinner) tc.findViewById(AndroidItems.getTollCalcBeginIntSpinner());
        AppHarness.waitFor("entry list", () -> begin.getAdapter() != null);
        System.out.println("BEGIN count " + begin.getAdapter().getCount() + " sel " + begin.getSelectedItem());
        begin.setSelection(1);
        final Spinner end = (Spinner) tc.findViewById(AndroidItems.getTollCalcEndIntSpinner());
        AppHarness.waitFor("exit list", () -> end.getAdapter() != null);
        System.out.println("END count " + end.getAdapter().getCount() + " sel " + end.getSelectedItem());
        end.setSelection(4);
        AppHarness.waitFor("height", () -> StubServers.requestCount("checkInterchangesHaveHighLow") > 0);
        System.out.println("HL " + StubServers.lastRequest("checkInterchangesHaveHighLow"));
        tc.findViewById(AndroidItems.getTollCalcCalcButton()).performClick();
        AppHarness.waitFor("results", () -> tc.findViewById(AndroidItems.getTollCalcResultsLL()).getVisibility() == View.VISIBLE);
        System.out.println("REQ " + StubServers.lastRequest("GetTollDataDScomplete4"));
        for (int id : new int[]{AndroidItems.getTollCalcTotalEZ(), AndroidItems.getTollCalcTotalCash(), AndroidItems.getTollCalcDetailsEZ(),
                AndroidItems.getTollCalcDetailsCash(), AndroidItems.getTollCalcLocLabel(), AndroidItems.getTollCalcLocLabelAdditional()}) {
            System.out.println("TXT " + ((TextView) tc.findViewById(id)).getText());
        }
    }
}
