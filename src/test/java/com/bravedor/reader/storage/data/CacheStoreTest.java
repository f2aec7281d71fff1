package com.bravedor.reader.storage.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bravedor.reader.response.HotSearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The json kept for the next start (classify, hot search, charge cards) reads back as written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheStoreTest {

    @Test
    public void storedJsonReadsBackAndParses() {
        CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        String json = "{\"Success\":true,\"Total\":3}";
        store.writeString("HOT_SEARCH", json);
        assertEquals(json, store.readString("HOT_SEARCH"));

        HotSearchResponse response = store.fromJson("HOT_SEARCH", HotSearchResponse.class);
        assertEquals(true, response.getResult());
        assertEquals(3, response.getTotal());

        store.writeString("HOT_SEARCH", "{\"Success\":false}");
        assertEquals(false, store.fromJson("HOT_SEARCH", HotSearchResponse.class).getResult());
    }

    @Test
    public void missingOrBrokenEntryGivesNull() {
        CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        assertNull(store.readString("NEVER_WRITTEN"));
        assertNull(store.fromJson("NEVER_WRITTEN", HotSearchResponse.class));
        store.writeString("BROKEN", "{not json");
        assertNull(store.fromJson("BROKEN", HotSearchResponse.class));
    }
}
