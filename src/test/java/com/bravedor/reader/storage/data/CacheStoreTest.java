package com.bravedor.reader.storage.data;

import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bravedor.reader.response.HotSearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The json kept for the next start (classify, hot search, charge cards): a missing or broken entry reads as null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheStoreTest {

    @Test
    public void missingOrBrokenEntryGivesNull() {
        CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        assertNull(store.readString("NEVER_WRITTEN"));
        assertNull(store.fromJson("NEVER_WRITTEN", HotSearchResponse.class));
        store.writeString("BROKEN", "{not json");
        assertNull(store.fromJson("BROKEN", HotSearchResponse.class));
    }
}
