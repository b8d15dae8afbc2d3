/*
 * Checks that a list of CategoryBean saved under a key can be read back by a second DataSave
 * opened on the same store name, and that after clearData the same key reads back as an empty list
 * rather than null.
 */
package com.zennevio.shnorthvideo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zennevio.shnorthvideo.bean.CategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The category cache: a list saved by DataSave comes back whole, and a cleared one comes back empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSaveTest {

    @Test
    public void listRoundTripAndEmptyList() {
        Context context = RuntimeEnvironment.getApplication();
        List<CategoryBean> categories = JsonUtils.parseJson("[{\"id\":3,\"name\":\"美食\"},{\"id\":5,\"name\":\"旅行\"}]", CategoryBean.class);
        DataSave dataSave = new DataSave(context, "category_temp_data");
        dataSave.setDataList("temp_category", categories);

        // A fresh instance is used here, so the values must come from the named store and not from
        // fields of the instance that wrote them.
        List<CategoryBean> read = new DataSave(context, "category_temp_data").getDataList("temp_category", CategoryBean.class);
        assertEquals(2, read.size());
        assertEquals(5, read.get(1).getId());
        assertEquals("旅行", read.get(1).getName());

        dataSave.clearData();
        // isEmpty() on the result also shows that a cleared key gives an empty list and not null.
        List<CategoryBean> empty = dataSave.getDataList("temp_category", CategoryBean.class);
        assertTrue(empty.isEmpty());
    }
}
