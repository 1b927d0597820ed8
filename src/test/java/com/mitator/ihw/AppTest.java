package com.mitator.ihw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startLoadsDispatchThroughConfig() throws Exception {
        Page page = new Page();
        assertEquals(page.activity.getApplicationContext(), MainActivity.getContext());
        String reply = page.exec("getIMEI", "{}");
        System.out.println(reply);
    }
}
