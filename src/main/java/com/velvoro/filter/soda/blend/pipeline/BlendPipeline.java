/*
 * Runs a layer graph of GPU filters as one multipass filter. The constructor turns each non-image
 * param of the FilterItem into a filter through OperationFactory and keeps them in reverse param
 * order. onInit initialises them and loads their named bitmaps. onOutputSizeChanged allocates a
 * ring of layer textures that share one framebuffer. onDraw renders every layer but the last into
 * its texture, then draws the last into the output framebuffer. Each layer reads its first input
 * from the incoming texture (id 0) or a layer texture, and its second from a layer texture or a
 * loaded bitmap.
 */
package com.velvoro.filter.soda.blend.pipeline;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Pair;
import android.util.Size;
import android.util.SparseArray;

import io.reactivex.Observable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

import com.velvoro.filter.camera_common.render2.CameraRenderer;
import com.velvoro.filter.camera_common.filter.TextureFilter;
import com.velvoro.filter.camera_common.render.gl.blend.BlendFilter;
import com.velvoro.filter.camera_common.util.GlUtils;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.model.filter.FilterParam;
import com.velvoro.filter.soda.blend.factory.OperationFactory;
import com.velvoro.filter.soda.render.blend.operation.ReplaceOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyAreaOperation;
import com.velvoro.filter.soda.render.blend.operation.SkyMaskOperation;
import com.velvoro.filter.soda.bitmap.BitmapLoader;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lookups below treat an operation's id as a 1-based position in graph.getParams(), reading get(id
 * - 1).
 */
public class BlendPipeline extends TextureFilter {

    private static final String TAG = "BlendPipeline";
    private final FilterItem graph;

    /**
     * framebuffers holds the single framebuffer that every offscreen pass reuses by attaching a
     * different texture, and textures holds the ring of layer outputs; allocateBuffers creates
     * both.
     */
    private int[] framebuffers;
    private int[] textures;
    /**
     * When true, named bitmaps are loaded bounded to 1024 by 1024; it must be set before onInit to
     * affect them.
     */
    private boolean scaledLoad = true;
    private Size outputSize;
    /**
     * Number of ring slots from computeTextureCount; layer ids map to slots by (id - 2) %
     * textureCount.
     */
    private int textureCount;
    private boolean skyMaskEnabled = true;
    /**
     * Index of the first param that is an image layer with no inputs; inputs at or past this
     * position are images, not layer textures. Integer.MAX_VALUE when there is no such param.
     */
    private int skyStart = Integer.MAX_VALUE;

    /**
     * Pairs of (id, filter), reversed after building so the last param renders first and the first
     * non-image param renders last, into the output.
     */
    private final List<Pair<Integer, GPUImageFilter>> orderedOperations;
    /**
     * Operations whose param has a mix type; applyOpacity sets their mix together.
     */
    private final List<Pair<Integer, GPUImageFilter>> maskedOperations;
    private final List<GPUImageFilter> allOperations;
    /**
     * Pairs of (bitmap name, filter) whose image comes from an asset rather than from a layer
     * texture.
     */
    private final List<Pair<String, GPUImageFilter>> namedOperations;
    private final SparseArray<GPUImageFilter> operationsById;
    /**
     * True while textures and framebuffers hold live GL names.
     */
    private boolean initialized;
    /**
     * Full-quad buffers for offscreen passes; the final pass uses the buffers passed to onDraw
     * instead.
     */
    private FloatBuffer cubeBuffer;
    private FloatBuffer textureBuffer;

    public BlendPipeline(FilterItem filterGraph) {
        this.graph = filterGraph;

        operationsById = new SparseArray<>();
        orderedOperations = new ArrayList<>();
        maskedOperations = new ArrayList<>();
        namedOperations = new ArrayList<>();
        allOperations = new ArrayList<>();
        cubeBuffer = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.CUBE_OES);
        textureBuffer = GlUtils.createFloatBuffer(CameraRenderer.OutputMode.TEXTURE_0);
        // Building here fills every list before any GL callback reads them.
        buildPipeline();
    }

    public void setScaledLoad(boolean scaledLoad) {
        this.scaledLoad = scaledLoad;
    }

    @Override
    public void onInit() {
        // Each operation gets init() before applyNamedInputs hands over the named bitmaps.
        super.onInit();

        // Operations are initialised in render order, which is the reverse of the params.
        Observable.fromIterable(orderedOperations)
                .flatMap((v) -> Observable.just(v.second))
                .subscribe(GPUImageFilter::init);

        applyNamedInputs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skips deletion when allocateBuffers has not run, since textures is null until then.
        if (initialized) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            // Deleted names are forgotten, so a later setup or release does not delete them again.
            textures = null;
            framebuffers = null;
            initialized = false;
        }

        // Each operation's bitmap is recycled before its filter is destroyed.
        Observable.fromIterable(orderedOperations)
                .flatMap((v) -> Observable.just(v.second))
                .subscribe((v) -> {
                    updateOperation(v);
                    v.destroy();
                });
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // force is true, so the ring and framebuffer are rebuilt even when the size has not
        // changed.
        allocateBuffers(width, height, textureCount, true);

        // Only sky masks receive the new size; the other operations are not resized here.
        getSkyMaskOperations().subscribe((op) -> {
            op.onOutputSizeChanged(width, height);
        });
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        try {
            // multipass
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);

            // Every pass but the last writes into its own ring slot on the shared framebuffer, so
            // later passes can sample it.
            for (int i = 0; i < orderedOperations.size() - 1; ++i) {
                Pair<Integer, GPUImageFilter> operation = orderedOperations.get(i);
                renderLayer(false, textureId, cubeBuffer, textureBuffer, operation);
            }

            // The last operation, which is the first non-image param, draws into this filter's own
            // output framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFramebufferId());

            Pair<Integer, GPUImageFilter> operation = orderedOperations.get(orderedOperations.size() - 1);
            renderLayer(true, textureId, cubeBuffer, textureBuffer, operation);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void attachTexture(int layerId) {
        // Example with textureCount 2: layer 3 goes to slot 1, layer 2 to slot 0, and layer 4 back
        // to slot 0.
        int textureId = (layerId - 2) % textureCount;
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[textureId], 0);
    }

    public int getTexture(int layerId) {
        int textureId = (layerId - 2) % textureCount;
        return textures[textureId];
    }

    /**
     * Rebuilds the GL objects only when forced or when the size changes, and deletes the previous
     * names first.
     */
    public void allocateBuffers(int width, int height, int textureCount, boolean force) {
        if (force || outputSize == null || outputSize.getWidth() != width || outputSize.getHeight() != height) {
            outputSize = new Size(width, height);

            if (textures != null) {
                GLES20.glDeleteTextures(textures.length, textures, 0);
            }

            textures = GlUtils.createTextures(width, height, textureCount);

            if (framebuffers != null) {
                GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            }

            // One framebuffer is enough because attachTexture swaps its colour target before each
            // offscreen pass.
            framebuffers = GlUtils.createFramebuffers(1);
            initialized = true;
        }
    }

    /**
     * Only the first input is sampled. Id 0 selects the texture passed into onDraw, any other id
     * selects a layer slot, and null inputs give -1.
     */
    public int getInputTexture(List<Integer> inputs, int inputImage) {
        if (inputs == null) {
            return -1;
        }

        int effectiveInput = inputs.get(0);
        return effectiveInput != 0 ? getTexture(effectiveInput) : inputImage;
    }

    /**
     * The order of steps matters: the texture count and the named and masked lists need
     * operationsById and the reversed list, and initTextureCount reads the masked list.
     */
    public void buildPipeline() {
        Observable.fromIterable(graph.getParams())
                .filter(v -> !v.getOperationType().isImageLayer())
                .subscribe(v -> {
                    GPUImageFilter operation = OperationFactory.create(v);
                    if (operation == null) {
                        return;
                    }

                    operationsById.put(v.getId(), operation);
                    orderedOperations.add(Pair.create(v.getId(), operation));
                });

        Collections.reverse(orderedOperations);
        textureCount = computeTextureCount(graph.getParams());

        collectNamedOperations();
        collectMaskedOperations();
        initTextureCount();

        applyLayerOpacity();
    }

    /**
     * Returns the largest distance, plus one, from a consumer's position to the id of a layer it
     * reads. With ids matching positions, this means a ring slot is only reused after every reader
     * within that distance has drawn. Example: ids 1, 2 and 3, where 1 reads 2, 2 reads 3 and 3
     * reads 0. The distances are 1 and 1, and input 0 is skipped, giving 2 slots.
     */
    private int computeTextureCount(List<FilterParam> graph) {
        skyStart = Integer.MAX_VALUE;
        int topWithLimit = -1;

        int[] ids = new int[graph.size()];
        for (int i = 0; i < ids.length; ++i) {
            FilterParam filterParam = graph.get(i);
            ids[i] = filterParam.getId() - 1;
            if (filterParam.getInputs() == null && filterParam.getOperationType().isImageLayer()) {
                skyStart = Math.min(skyStart, i);
            }
        }

        for (int index = 0; index < graph.size(); ++index) {
            FilterParam operation = graph.get(index);
            if (operation.getInputs() == null) {
                continue;
            }

            for (Integer layerId : operation.getInputs()) {
                int inputLayerIndex = layerId - 1;
                // Input 0 is the incoming texture and inputs at or past skyStart are images, so
                // neither needs a ring slot.
                if (inputLayerIndex == -1 || inputLayerIndex >= skyStart) {
                    continue;
                }

                topWithLimit = Math.max(topWithLimit, ids[inputLayerIndex] - index);
            }
        }

        // When no layer reads another layer, the result is 0.
        return topWithLimit + 1;
    }

    public void applyNamedInputs() {
        for (int i = 0; i < namedOperations.size(); ++i) {
            String inputName = namedOperations.get(i).first;
            GPUImageFilter operation = namedOperations.get(i).second;

            if (operation instanceof SkyMaskOperation) {
                ((SkyMaskOperation) operation).setBitmap(loadBitmap(inputName));
            } else if (operation instanceof GPUImageTwoInputFilter) {
                ((GPUImageTwoInputFilter) operation).setBitmap(loadBitmap(inputName));
            }
        }
    }

    public void initTextureCount() {
        // The first param's opacity seeds every masked operation, so the graph must have at least
        // one param.
        FilterParam senderLayerOperation = graph.getParams().get(0);
        float opacity = senderLayerOperation.getOpacity();

        applyOpacity(opacity);
    }

    public void applyLayerOpacity() {
        Observable.fromIterable(orderedOperations)
            .filter(this::isOpacityLayer)
            .subscribe(operation -> {
            // Every mix-blend layer without a mix type must be a GPUImageMixBlendFilter, or this cast throws
            // ClassCastException.
            FilterParam filterParam = graph.getParams().get(operation.first - 1);
            float opacity = filterParam.getOpacity();

            ((GPUImageMixBlendFilter) operation.second).setMix(opacity);
        });
    }

    public void collectNamedOperations() {
        Observable.fromIterable(orderedOperations).subscribe((v) -> {
            GPUImageFilter operation = v.second;

            // A sky mask is keyed by its own name. A two-input filter is keyed by its second input's name,
            // only when that input is an image layer. A two-input filter with null inputs throws
            // NullPointerException.
            FilterParam filterParam = graph.getParams().get(v.first - 1);
            if (operation instanceof SkyMaskOperation) {
                namedOperations.add(Pair.create(filterParam.getName(), operation));
            } else if (operation instanceof GPUImageTwoInputFilter) {
                if (filterParam.getInputs().size() < 2) {
                    return;
                }

                FilterParam skyOperation = graph.getParams().get(filterParam.getInputs().get(1) - 1);

                if (!skyOperation.getOperationType().isImageLayer()) {
                    return;
                }

                namedOperations.add(Pair.create(skyOperation.getName(), operation));
            }
        });
    }


    /**
     * Walks the params in graph order, not render order, and pairs each param that has a mix type
     * with its built filter.
     */
    public void collectMaskedOperations() {
        Observable.fromIterable(graph.getParams())
            .filter(v -> v.getMixType() != null)
            .flatMap(v -> Observable.just(operationsById.get(v.getId())),
                (v, l) -> {
                    maskedOperations.add(Pair.create(v.getId(), l));
                    return v;
                })
            .subscribe();
    }

    /**
     * Turning detection off also sets every sky mask's mix to 0, which hides it. Errors in either
     * stream are logged instead of thrown.
     */
    public void setSkyDetection(boolean enabled) {
        getSkyDetectionOperations().subscribe((v) -> {
            v.setDetectionEnabled(enabled);
        }, (err) -> {
            Logger.error(TAG, "setSkyDetection: ", err);
        });

        getSkyMaskOperations().subscribe((v) -> {
            v.setMix(enabled ? 1f : 0f);
        }, (err) -> {
            Logger.error(TAG, "setSkyDetection: ", err);
        });
    }

    /**
     * Only the first underscore becomes a slash. Example: "sky_blue" becomes "sky/blue.jpg" and
     * "lookup_warm" becomes "lookup/warm.png".
     */
    public Bitmap loadBitmap(String path) {
        String photoName = toAssetPath(path);
        photoName = withImageExtension(photoName);

        if (scaledLoad) {
            return BitmapLoader.loadBitmap(photoName, 1024, 1024);
        }

        return BitmapLoader.loadAsset(photoName);
    }

    public void enableSkyMask() {
        getSkyMaskOperations().subscribe((v) -> v.setActive(true));
    }

    public void setSkyMaskEnabled(boolean enabled) {
        // The value is kept in the field and also pushed to each current sky mask.
        skyMaskEnabled = enabled;
        getSkyMaskOperations().subscribe((v) -> v.setMaskEnabled(skyMaskEnabled));
    }

    public void setOutputSize(Size size) {
        getSkyMaskOperations().subscribe((v) -> v.setOutputSize(size));
    }

    /**
     * Releases the bitmap held by an image-backed filter; other filters are left untouched.
     */
    public void updateOperation(GPUImageFilter operation) {
        if (operation instanceof SkyMaskOperation) {
            ((SkyMaskOperation) operation).recycleBitmap();
        } else if (operation instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) operation).recycleBitmap();
        }
    }

    public void setOpacityPercent(int opacityPercent) {
        // Example: 50 gives 0.5, and 150 gives 1.5, which applyOpacity clamps to 1.
        float opacity = (float) opacityPercent / 100f;
        applyOpacity(opacity);
    }

    public void applyOpacity(float opacity) {
        // Only the upper bound is clamped; negative values pass through unchanged.
        if (opacity > 1f) opacity = 1f;

        for (int i = 0; i < maskedOperations.size(); ++i) {
            final int position = maskedOperations.get(i).first - 1;
            final GPUImageFilter operation = maskedOperations.get(i).second;
            // The clamped value is also written back into the param, so the graph keeps the
            // current opacity.
            graph.getParams().get(position).setOpacity(opacity);
            ((GPUImageMixBlendFilter) operation).setMix(opacity);
        }
    }

    /**
     * True for mix-blend params without a mix type. Those take their own opacity in
     * applyLayerOpacity, while params with a mix type follow applyOpacity.
     */
    public boolean isOpacityLayer(Pair<Integer, GPUImageFilter> operation) {
        int position = operation.first;
        FilterParam filterParam = graph.getParams().get(position - 1);

        final boolean isMixType = filterParam.getOperationType().isMixBlend();
        final boolean hasMask = filterParam.getMixType() != null;
        return isMixType && !hasMask;
    }

    public void renderLayer(boolean inScreen, int inputTexture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, Pair<Integer, GPUImageFilter> operation) {
        FilterParam filterParam = graph.getParams().get(operation.first - 1);

        // Offscreen passes write into their layer's ring slot; the final pass leaves the already
        // bound framebuffer in place.
        if (!inScreen) {
            attachTexture(operation.first);
        }

        // The second input's texture is set before drawing. ReplaceOperation and mix blends need at least
        // two input ids. BlendFilter takes the texture only when usesSkyTexture holds.
        if (operation.second instanceof ReplaceOperation) {
            ((ReplaceOperation) operation.second).mFilterSourceTexture2 = getTexture(filterParam.getInputs().get(1));
        } else if (operation.second instanceof BlendFilter) {
            if (usesSkyTexture(filterParam)) {
                ((BlendFilter) operation.second).mFilterSourceTexture2 = getTexture(filterParam.getInputs().get(1));
            }
        } else if (operation.second instanceof GPUImageMixBlendFilter) {
            ((GPUImageMixBlendFilter) operation.second).mFilterSourceTexture2 = getTexture(filterParam.getInputs().get(1));
        }

        onOperationAttached(filterParam.getInputs(), operation);

        int textureId = getInputTexture(filterParam.getInputs(), inputTexture);
        // Offscreen passes draw with the pipeline's full-quad buffers, so the caller's geometry
        // applies only to the final pass.
        if (!inScreen) {
            operation.second.onDraw(textureId, this.cubeBuffer, this.textureBuffer);
        } else {
            operation.second.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    private void onOperationAttached(List<Integer> inputs, Pair<Integer, GPUImageFilter> operation) {
    }


    public Observable<SkyMaskOperation> getSkyMaskOperations() {
        // Casts the filter of each sky-mask param; a wrong type reaches the subscriber as an
        // error.
        return Observable.fromIterable(graph.getParams())
                .filter(v -> v.getOperationType().isSkyMask())
                .flatMap(v -> Observable.just((SkyMaskOperation) operationsById.get(v.getId())));

    }

    public Observable<SkyAreaOperation> getSkyDetectionOperations() {
        return Observable.fromIterable(graph.getParams())
                .filter(v -> v.getOperationType().isSkyArea())
                .map(v -> (SkyAreaOperation) operationsById.get(v.getId()));
    }

    /**
     * True when there is a second input whose position lies before skyStart, which makes it a
     * layer texture. Otherwise the filter keeps the second texture it already holds, such as a
     * named bitmap. Example: a skyStart of 3 accepts ids up to 3.
     */
    private boolean usesSkyTexture(FilterParam filterParam) {
        return filterParam.getInputs() != null &&
            filterParam.getInputs().size() >= 2 &&
            filterParam.getInputs().get(1) <= skyStart;
    }


    // BITMAP LOADER
    private String withImageExtension(String photoName) {
        // Names containing "lookup" load as PNG, and all other names load as JPEG.
        if (photoName.contains("lookup")) {
            return photoName + ".png";
        }

        return photoName + ".jpg";
    }

    private String toAssetPath(String path) {
        return path.replaceFirst("_", "/");
    }
}
