/*
 * Checks the filter repository: the order in which filters load, the default each instance selects
 * and how selecting a filter builds its blend pipeline. The home and photo instances come from one
 * template but hold their own filter items, so an intensity change on one does not reach the
 * other. The last test draws the home pipeline once and reads back the lookup table it loaded.
 */
package com.velvoro.filter.soda.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;

import com.velvoro.filter.camera_common.render.gl.blend.ScreenBlendFilter;
import com.velvoro.filter.camera_common.render2.CameraRenderer;
import com.velvoro.filter.camera_common.util.GlUtils;
import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.blend.pipeline.BlendPipeline;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.glide.ThumbnailCache;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.render.blend.operation.NormalDissolveOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyAreaOperation;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class FilterEngineTest extends AppTestCase {

    @Test
    public void filtersLoadInListOrderAndEachInstanceSelectsItsDefault() {
        FilterManager home = FilterManager.getHomeInstance();
        // Names follow list order, and getSelectedFilter pairs the position with the item: Blossom
        // is at position 1 for the home instance.
        assertEquals(Arrays.asList("Original", "Blossom", "Cloud"), home.getFilterNames());
        assertEquals("Blossom", home.getSelectedFilter().second.getName());
        assertEquals(Integer.valueOf(1), home.getSelectedFilter().first);
        assertEquals("filter/cloud", home.getFilterMap().get("Cloud").second.getPath());
        assertEquals("Original", FilterManager.getPhotoInstance().getSelectedFilter().second.getName());
        // Thumbnails were cached at the start under the names the strip reads them by.
        assertNotNull(ThumbnailCache.INSTANCE.getThumbnail("Cloud"));
    }

    @Test
    public void selectingAFilterBuildsItsBlendGraphAndIntensityDrivesTheMaskedLayer() {
        FilterManager photo = FilterManager.getPhotoInstance();
        // Original builds no pipeline, so selecting it gives null.
        assertNull(photo.selectAndCreateFilter(photo.getFilterMap().get("Original").second));

        FilterItem blossom = photo.getFilterMap().get("Blossom").second;
        BlendPipeline pipeline = photo.selectAndCreateFilter(blossom);
        // The operations are read by id through reflection: for Blossom, id 1 is a dissolve and id
        // 2 a lookup.
        SparseArray<GPUImageFilter> operations = ReflectionHelpers.getField(pipeline, "operationsById");
        assertTrue(operations.get(1) instanceof NormalDissolveOperation);
        assertTrue(operations.get(2) instanceof GPUImageLookupFilter);
        assertEquals(0.7f, blossom.getIntensity(), 0.001f);

        // Intensity is set on a 0 to 100 scale and stored as a fraction, so 40 becomes 0.4.
        photo.setIntensity(40);
        assertEquals(0.4f, photo.getSelectedFilter().second.getIntensity(), 0.001f);
        // The template keeps its own value: the home screen's Blossom is untouched.
        assertEquals(0.7f, FilterManager.getHomeInstance().getFilterMap().get("Blossom").second.getIntensity(), 0.001f);

        // Another selection builds a pipeline of its own, here a screen blend with a sky area
        // operation.
        BlendPipeline cloud = photo.selectAndCreateFilter(photo.getFilterMap().get("Cloud").second);
        SparseArray<GPUImageFilter> cloudOperations = ReflectionHelpers.getField(cloud, "operationsById");
        assertTrue(cloudOperations.get(1) instanceof ScreenBlendFilter);
        assertTrue(cloudOperations.get(2) instanceof SkyAreaOperation);
    }

    @Test
    public void pipelineDrawsThroughItsLayersAndLoadsTheLookupTable() {
        // The home instance's pipeline, whose first named operation is Blossom's lookup.
        BlendPipeline pipeline = FilterManager.getHomeInstance().getImageFilter();
        // The pipeline is initialised, sized to 64x64 and drawn once from texture 1 before its
        // lookup table is read back.
        pipeline.init();
        pipeline.setOutputSize(64, 64);
        pipeline.onDraw(1, GlUtils.createFloatBuffer(CameraRenderer.OutputMode.CUBE_2D),
                GlUtils.createFloatBuffer(CameraRenderer.OutputMode.TEXTURE_0));

        Pair<String, GPUImageFilter> named = ((java.util.List<Pair<String, GPUImageFilter>>)
                ReflectionHelpers.getField(pipeline, "namedOperations")).get(0);
        assertEquals("lookup_blossom", named.first);
        Bitmap table = ((GPUImageLookupFilter) named.second).getBitmap();
        // The table is taken from the first named operation; its 512x512 size shows the bitmap was
        // loaded.
        assertEquals(512, table.getWidth());
        assertEquals(512, table.getHeight());
    }
}
