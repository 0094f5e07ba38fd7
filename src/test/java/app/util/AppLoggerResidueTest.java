package app.util;

import static org.junit.Assert.*;

import android.app.Application;

import app.data.BufferHolder;
import app.request.RequestContext;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLoggerResidueTest {
    @Test
    public void convertsBuffersMakesSortedMapsAndRunsTheIidExecutor() throws Exception {
        ByteBuffer slice = ByteBuffer.wrap(new byte[]{0, 1, 2, 3, 4, 5, 6}, 2, 4).slice();
        slice.position(1);
        BufferHolder holder = new BufferHolder(slice);
        Object bytes = AppLogger.INSTANCE.convertBuffer(() -> holder, new RequestContext()).get();
        assertArrayEquals(new byte[]{2, 3, 4, 5}, (byte[]) bytes);
        assertEquals(1, slice.position());

        @SuppressWarnings("unchecked")
        Map<String, Integer> map = (Map<String, Integer>) AppLogger.INSTANCE.createMap();
        map.put("b", 2);
        map.put("a", 1);
        assertEquals(List.of("a", "b"), List.copyOf(map.keySet()));

        ThreadPoolExecutor executor = AppLogger.createIidExecutor();
        assertEquals("firebase-iid-executor", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
